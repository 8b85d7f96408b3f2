/*
 * Exercises CodeScannerActivity on a synced festival, with a keyboard-style external reader and
 * with the camera, covering lookup, data confirmation, the messages for refused reads, the
 * settings that change confirmation, the camera controls and duplicate filtering. type feeds a
 * code as key events, show pushes a barcode straight into the camera detector's processor found by
 * reflection, and result reads and closes one result panel. pending lists leituras not yet synced,
 * which is how each test checks what was recorded, and opened lets stop tear down every screen
 * after a test.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.ENTRADAS;
import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.SESSOES;
import static br.com.lansatix.controlador.Fixtures.TIPOS;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.entity.UserSettings;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Ingresso;
import io.swagger.client.model.Leitura;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CodeScannerActivityTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    /**
     * Every controller created by open, so stop can tear it down.
     */
    private final List<ActivityController<CodeScannerActivity>> opened = new ArrayList<>();

    @After
    public void stop() {
        opened.forEach(screen -> screen.pause().stop().destroy());
    }

    /**
     * An empty list means no reading was recorded for FESTIVAL since the sync.
     */
    private static List<Leitura> pending() {
        return Fixtures.db(db -> new LeituraDAO(db).listByAnuncioIdAndNotSync(FESTIVAL));
    }

    /**
     * The anuncio goes as JSON in "advertisement" and the reader type as its int value in
     * "tipoLeitor".
     */
    private CodeScannerActivity open(Anuncio anuncio, CodeScannerActivity.TipoLeitor tipoLeitor) {
        Intent intent = new Intent(app(), CodeScannerActivity.class)
                .putExtra("advertisement", JsonUtil.getGson().toJson(anuncio))
                .putExtra("tipoLeitor", tipoLeitor.getIntValue());
        opened.add(Robolectric.buildActivity(CodeScannerActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /**
     * Sends the code as a keyboard-like reader does (key down and up, shift for capitals), then
     * ENTER, and lets the screen lay out.
     */
    private static void type(CodeScannerActivity activity, String code) {
        for (char c : (code + "\n").toCharArray()) {
            // For example '7' maps to KEYCODE_0 + 7, both 'k' and 'K' map to KEYCODE_A + 10, and
            // the appended '\n' maps to ENTER; only letters and digits are expected in codes.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER
                    : Character.isDigit(c) ? KeyEvent.KEYCODE_0 + (c - '0') : KeyEvent.KEYCODE_A + (Character.toUpperCase(c) - 'A');
            // Only capitals carry shift, so lower-case letters are sent unshifted.
            int meta = Character.isUpperCase(c) ? KeyEvent.META_SHIFT_ON : 0;
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, meta));
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, key, 0, meta));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the barcode to the detector's processor as a new item, the way the detector reports a frame. */
    @SuppressWarnings("unchecked")
    private static void show(CodeScannerActivity activity, int id, String code) throws Exception {
        // Reads the private cameraSource field, then the Runnable field from the vision package
        // inside it, then that object's Detector field, and finally the Detector's Processor
        // field; detector stays null if no such field matches.
        Object source = field(activity, CodeScannerActivity.class.getDeclaredField("cameraSource"));
        Detector<Barcode> detector = null;
        for (Field f : source.getClass().getDeclaredFields()) {
            if (Runnable.class.isAssignableFrom(f.getType()) && f.getType().getName().startsWith("com.google.android.gms.vision")) {
                Object frameProcessor = field(source, f);
                for (Field g : frameProcessor.getClass().getDeclaredFields()) {
                    if (g.getType() == Detector.class) detector = (Detector<Barcode>) field(frameProcessor, g);
                }
            }
        }
        Detector.Processor<Barcode> processor = null;
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) processor = (Detector.Processor<Barcode>) field(detector, f);
        }
        // The Barcode carries only rawValue; id is its key in the SparseArray, and each call
        // passes a new id so it counts as a new item.
        Barcode barcode = new Barcode();
        barcode.rawValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.append(id, barcode);
        // The final true reports the detector as operational.
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
    }

    private static Object field(Object owner, Field f) throws Exception {
        // setAccessible lets private fields of the screen and the library objects be read.
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String text(CodeScannerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(CodeScannerActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The result of one read through the external reader; the screen then goes back to reading. */
    private static String result(CodeScannerActivity activity, String code) {
        type(activity, code);
        // The code is the failure message, so a failed assertion names the read that showed no
        // result.
        assertTrue(code, shown(activity, R.id.resultado_leitura));
        String shown = text(activity, R.id.resultado_leitura);
        // Closing the panel returns the screen to reading before the next code.
        activity.findViewById(R.id.resultado_btn_fechar).performClick();
        return shown;
    }

    @Test
    public void externalReaderLooksUpConfirmsAndRecordsTheReading() {
        CodeScannerActivity activity = open(Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS), CodeScannerActivity.TipoLeitor.LeitorExterno);
        // The external reader shows its notice before anything is read.
        assertTrue(shown(activity, R.id.aviso_leitor));

        // The first read only looks the code up and shows the confirmation buttons with number and
        // buyer; nothing is recorded yet.
        type(activity, "K7Q2M9X4TB");
        assertTrue(shown(activity, R.id.botoes_confirmacao_dados));
        assertEquals("1", text(activity, R.id.ingresso_numero));
        assertEquals("João Pereira", text(activity, R.id.comprador_nome));
        assertTrue(pending().isEmpty());

        // Reading the same code again confirms it: the tag is used, ingresso 1001 becomes
        // utilizado, and one pending leitura records ingresso 1001 and tag 401.
        type(activity, "K7Q2M9X4TB");
        assertTrue(shown(activity, R.id.resultado_leitura));
        assertEquals("Tag \"Entrada Pista\" do ingresso utilizada com sucesso.", text(activity, R.id.resultado_leitura));
        assertTrue(Fixtures.ingresso(1001).getUtilizado());
        assertEquals(1, pending().size());
        assertEquals(401, (int) pending().get(0).getTagLeituraId());
        assertEquals(1001, (int) pending().get(0).getIngressoId());

        // A different code starts a new lookup instead of confirming the previous one.
        type(activity, "R3N8P1W6ZD");
        assertTrue(shown(activity, R.id.botoes_confirmacao_dados));
        assertEquals("Mariana Souza", text(activity, R.id.utilizador_nome));
    }

    @Test
    public void elevenCharacterCodesCarryAQueueCodeForTicketsOnSale() {
        CodeScannerActivity activity = open(Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS), CodeScannerActivity.TipoLeitor.LeitorExterno);
        // Confirming this eleven-character code sells ingresso 1003: status becomes 1, genero 2
        // and aVendaLido true.
        type(activity, "4A5F9C2H7LU");
        assertEquals("FÍSICO / PAPEL OFICIAL", text(activity, R.id.ingresso_formato));
        assertEquals("PISTA - MEIA-ENTRADA - FEMININO", text(activity, R.id.ingresso_descricao));
        activity.findViewById(R.id.confirmacao_dados_btn_confirmar).performClick();
        assertEquals("Tag \"Entrada Pista\" do ingresso utilizada com sucesso.", text(activity, R.id.resultado_leitura));
        Ingresso sold = Fixtures.ingresso(1003);
        assertEquals(1, (int) sold.getStatus());
        assertEquals(2, (int) sold.getGeneroId());
        assertTrue(sold.getAVendaLido());

        activity.findViewById(R.id.resultado_btn_fechar).performClick();
        // An 11-character secret on a ticket on sale: found whole, its first character is no queue code.
        ContentValues aVenda = new ContentValues();
        aVenda.put("status", 0);
        Fixtures.db(db -> db.update("ingresso", aVenda, "id = ?", new String[]{"1009"}));
        // The whole code matches ingresso 1009, so number 9 is shown.
        type(activity, "9H3K5M7P2R4");
        assertEquals("9", text(activity, R.id.ingresso_numero));
        assertEquals("FÍSICO / PAPEL OFICIAL", text(activity, R.id.ingresso_formato));
        assertEquals("Ingresso do tipo \"Indefinido\" não é permitido nesta fila.", result(activity, "J5K2M8P4RT"));
    }

    @Test
    public void harmlessMistakesShowTheirMessageAndRecordNothing() {
        Anuncio anuncio = Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS);
        // Restricting the config to sessão 201, type 301 and tag 401 turns the other sessions and
        // types into refusals.
        Fixtures.saveConfig(FESTIVAL, new Integer[]{201}, new Integer[]{301}, new Integer[]{401});
        CodeScannerActivity activity = open(anuncio, CodeScannerActivity.TipoLeitor.LeitorExterno);
        // Each code here hits one refusal rule: not found, wrong sessão, wrong type, blocked,
        // cancelled.
        assertEquals("Ingresso não encontrado.\nZZZZZZZZZZ", result(activity, "ZZZZZZZZZZ"));
        assertEquals("Ingresso da sessão \"Domingo 24/01\" não é permitido nesta fila.", result(activity, "H1J8L3N6QS"));
        assertEquals("Ingresso do tipo \"Camarote\" não é permitido nesta fila.", result(activity, "G7U5W2Y6AM"));
        assertEquals("O ingresso 6 está bloqueado.\n\nPara maiores detalhes procure um supervisor.", result(activity, "D9M3Q7T1WE"));
        assertEquals("O ingresso 5 foi cancelado.\n\nPara maiores detalhes procure um supervisor.", result(activity, "CXL0V2S5Y8"));
        // In supervisor mode the cancellation message gives the stored reason instead of the
        // advice to find a supervisor.
        UserSettings.setSupervisor(app(), true);
        assertEquals("O ingresso 5 foi cancelado.\n\nIngresso cancelado pelo motivo \"Desistência do comprador\".", result(activity, "CXL0V2S5Y8"));
        // The already-used message carries a varying middle part, so only its start and end are
        // checked.
        String usada = result(activity, "F4S1V9X3ZK");
        assertTrue(usada, usada.startsWith("A tag \"Entrada Pista\" foi utilizada ") && usada.endsWith(" no leitor Portão 2"));
        // None of the refused reads added a pending leitura.
        assertTrue(pending().isEmpty());

        // With tag 402 only and confirmation mode NENHUM, each read is applied at once without
        // confirmation.
        Fixtures.saveConfig(FESTIVAL, new Integer[]{201}, new Integer[]{301}, new Integer[]{402});
        UserSettings.setModoConfirmacaoDados(app(), OperatingSettingsActivity.ConfirmacaoDados.NENHUM);
        activity = open(anuncio, CodeScannerActivity.TipoLeitor.LeitorExterno);
        assertEquals("A tag \"Pulseira Pista\" requer a tag \"Entrada Pista\" que não foi lida anteriormente.", result(activity, "K7Q2M9X4TB"));
        // Pulseira Pista succeeds three times on the same ingresso and the fourth read is refused,
        // so only those three reads add pending leituras.
        for (int i = 0; i < 3; i++) {
            assertEquals("Tag \"Pulseira Pista\" do ingresso utilizada com sucesso.", result(activity, "F4S1V9X3ZK"));
        }
        assertEquals("A tag \"Pulseira Pista\" excedeu o limite de utilizações.", result(activity, "F4S1V9X3ZK"));
        assertEquals(3, pending().size());
    }

    @Test
    public void confirmationFollowsDataConfirmationModeAndSecondReadSetting() {
        CodeScannerActivity activity = open(Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS), CodeScannerActivity.TipoLeitor.LeitorExterno);
        // With second-read confirmation off, reading the same code twice keeps the confirmation
        // buttons and records nothing; cancelling returns to the reader notice.
        UserSettings.setUsarSegundaLeituraParaConfirmar(app(), false);
        type(activity, "K7Q2M9X4TB");
        type(activity, "K7Q2M9X4TB");
        assertTrue(shown(activity, R.id.botoes_confirmacao_dados));
        assertTrue(pending().isEmpty());
        activity.findViewById(R.id.confirmacao_dados_btn_cancelar).performClick();
        assertTrue(shown(activity, R.id.aviso_leitor));

        // In NOMINAIS mode the first code goes straight to a result, while the second still asks
        // for confirmation and shows its user's name.
        UserSettings.setModoConfirmacaoDados(app(), OperatingSettingsActivity.ConfirmacaoDados.NOMINAIS);
        type(activity, "9H3K5M7P2R4");
        assertTrue(shown(activity, R.id.resultado_leitura));
        activity.findViewById(R.id.resultado_btn_fechar).performClick();
        type(activity, "R3N8P1W6ZD");
        assertTrue(shown(activity, R.id.botoes_confirmacao_dados));
        assertEquals("Mariana Souza", text(activity, R.id.utilizador_nome));

        // In NENHUM mode the read is applied at once, so the two pending leituras come from this
        // read and the one made in NOMINAIS mode.
        UserSettings.setModoConfirmacaoDados(app(), OperatingSettingsActivity.ConfirmacaoDados.NENHUM);
        assertEquals("Tag \"Entrada Pista\" do ingresso utilizada com sucesso.", result(activity, "K7Q2M9X4TB"));
        assertEquals(2, pending().size());
    }

    @Test
    public void cameraShowsPreviewWithItsButtonsAndChecksInWhatTheDetectorFinds() throws Exception {
        CodeScannerActivity activity = open(Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS), CodeScannerActivity.TipoLeitor.Camera);
        // Camera mode shows the preview and the control box, whose pause and flash buttons toggle
        // their icons on each press.
        assertTrue(shown(activity, R.id.camera_source_preview) && shown(activity, R.id.box_controle_camera));
        ImageButton pause = activity.findViewById(R.id.camera_btn_pause);
        ImageButton flash = activity.findViewById(R.id.camera_btn_flash);
        assertEquals(R.drawable.ic_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // Once the vibration button is pressed, a not-found result makes the device vibrate.
        activity.findViewById(R.id.camera_btn_vibration).performClick();
        show(activity, 1, "ZZZZZZZZZZ");
        assertEquals("Ingresso não encontrado.\nZZZZZZZZZZ", text(activity, R.id.resultado_leitura));
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        activity.findViewById(R.id.resultado_btn_fechar).performClick();

        // A code from the detector goes through the same confirmation as the external reader, and
        // closing the result returns to the preview.
        show(activity, 2, "K7Q2M9X4TB");
        assertTrue(shown(activity, R.id.botoes_confirmacao_dados));
        activity.findViewById(R.id.confirmacao_dados_btn_confirmar).performClick();
        assertEquals("Tag \"Entrada Pista\" do ingresso utilizada com sucesso.", text(activity, R.id.resultado_leitura));
        assertTrue(Fixtures.ingresso(1001).getUtilizado());
        assertEquals(1, pending().size());
        activity.findViewById(R.id.resultado_btn_fechar).performClick();
        assertTrue(shown(activity, R.id.camera_source_preview));
    }

    @Test
    public void cameraDropsRepeatsWithinThreeSecondsAndOddCodesSeenOnce() throws Exception {
        CodeScannerActivity activity = open(Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS), CodeScannerActivity.TipoLeitor.Camera);
        // Within three seconds a repeat of the same code is dropped, so cancelling and showing it
        // again brings no confirmation.
        show(activity, 1, "K7Q2M9X4TB");
        assertTrue(shown(activity, R.id.botoes_confirmacao_dados));
        activity.findViewById(R.id.confirmacao_dados_btn_cancelar).performClick();
        show(activity, 2, "K7Q2M9X4TB");
        assertFalse(shown(activity, R.id.botoes_confirmacao_dados));

        // An unrecognised code is ignored when first seen and reported as not found on its second
        // sighting.
        show(activity, 3, "https://example.com/x");
        assertFalse(shown(activity, R.id.resultado_leitura));
        show(activity, 4, "https://example.com/x");
        assertEquals("Ingresso não encontrado.\nhttps://example.com/x", text(activity, R.id.resultado_leitura));
        activity.findViewById(R.id.resultado_btn_fechar).performClick();

        show(activity, 5, "R3N8P1W6ZD");
        activity.findViewById(R.id.confirmacao_dados_btn_cancelar).performClick();
        // A real 3.1-second wait, just past the three-second window, lets the same code through
        // again.
        Thread.sleep(3100);
        show(activity, 6, "R3N8P1W6ZD");
        assertTrue(shown(activity, R.id.botoes_confirmacao_dados));
    }
}
