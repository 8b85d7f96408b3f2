/*
 * Validates event tickets at a check-in point and walks the operator through three screens:
 * reading, data confirmation and result. Codes arrive either from a camera barcode detector or as
 * keystrokes from an external reader that end with ENTER. Each code passes the duplicate and
 * timing filter in continuarValidacao, and then DadosCena.registrarLeitura looks it up in the
 * local SQLite database. trocarCena switches the screens and reads the state that DadosCena shares
 * with them. A null ResultadoValidacao after lookup means the ticket may be confirmed; only the
 * Resultado scene consumes its read tag. A timer and swipe-to-refresh keep the
 * last-synchronization label current.
 */
package br.com.lansatix.controlador.views;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.models.IngressoExtendido;
import br.com.lansatix.controlador.models.TipoOpcaoExtendido;
import br.com.lansatix.controlador.services.sync.SyncService;
import br.com.lansatix.controlador.util.TimeFormater;
import br.com.lansatix.controlador.util.Uteis;
import br.com.lansatix.controlador.views.googlevision.BarcodeTrackerFactory;
import br.com.lansatix.controlador.views.googlevision.CameraSourcePreview;
import br.com.lansatix.controlador.views.googlevision.GraphicOverlay;
import br.com.lansatix.controlador.views.googlevision.GraphicTracker;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.instacart.library.truetime.TrueTime;

import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Ingresso;
import io.swagger.client.model.TagLeitura;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own swipe-to-refresh listener, so pulling the screen down calls onRefresh,
 * which starts a sync for the current advertisement.
 */
public class CodeScannerActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * onCreate reads the "tipoLeitor" intent extra and uses it directly as an index into values().
     * So each intValue must equal the constant's declaration position: 0 for LeitorExterno and 1
     * for Camera.
     */
    public enum TipoLeitor {
        LeitorExterno(0),
        Camera(1);

        int intValue;

        TipoLeitor(int intValue) {
            this.intValue = intValue;
        }

        public int getIntValue() {
            return intValue;
        }
    }

    /**
     * Each constant is one screen state. trocarCena hides every widget and then shows only the
     * widgets of the chosen constant.
     */
    public enum Cena {
        Leitura,
        ConfirmacaoDados,
        Resultado
    }

    /**
     * Outcome of a read once it is decided. A non-null instance in DadosCena tells trocarCena and
     * realizarLeituraDeTag that the result is final and that no tag should be consumed. cor holds
     * a color resource id, and sucesso stays null until it is set.
     */
    private class ResultadoValidacao {
        private String mensagem;
        private Boolean sucesso;
        private int cor;

        /**
         * Starts with the default reading background, so a result whose color is never set still
         * paints a valid resource.
         */
        ResultadoValidacao() {
            cor = R.color.colorLeituraFundoPadrao;
        }

        public String getMensagem() {
            return mensagem;
        }

        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }

        public Boolean getSucesso() {
            return sucesso;
        }

        public void setSucesso(Boolean sucesso) {
            this.sucesso = sucesso;
        }

        public int getCor() {
            return cor;
        }

        public void setCor(int cor) {
            this.cor = cor;
        }
    }

    /**
     * Per-read state shared by the lookup (registrarLeitura), the tag handling
     * (leituraseraInvalida, lerTag) and the screen filling (aplicarDadosNaTela). Its string
     * getters turn null into "", so the views and the isEmpty checks never see null.
     */
    private class DadosCena {
        private Activity activity;
        private String segredoLidoAtual;
        private TipoLeitor tipoLeitor;
        private String ingressoNumero;
        private String ingressoFormato;
        private String ingressoTipoVenda;
        private String ingressoDescricao;
        private String ingressoLugar;
        private IngressoExtendido ingressoExtendido;
        private String utilizadorNome;
        private String utilizadorCpf;
        private String compradorNome;
        private String compradorCpf;
        private ResultadoValidacao resultadoValidacao;
        private boolean ingressoVendido;
        private int corFundo;
        private int corLetra;

        /**
         * The colors start at the reading defaults, the same values that limpar restores between
         * reads.
         */
        DadosCena(Activity activity, TipoLeitor tipoLeitor) {
            corFundo = R.color.colorLeituraFundoPadrao;
            corLetra = R.color.colorLeituraLetrasPadrao;
            this.activity = activity;
            this.tipoLeitor = tipoLeitor;
        }


        public boolean isIngressoVendido() {
            return ingressoVendido;
        }

        //Testa a tag de leitura sem utilizá-la; retorna true se o teste falhar
         public boolean leituraseraInvalida(){
             if (ingressoExtendido != null) {
                try {
                    // The database comes from the helper singleton, and each open here is paired
                    // with the closeDatabase call in the finally block.
                    SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(activity).openDatabase();

                    // The tag to check depends on the ticket's option type together with the event
                    // configuration loaded in onCreate.
                    TipoOpcaoExtendido tipoOpcaoExtendido = new TipoOpcaoExtendido(ingressoExtendido.getIngresso().getTipoOpcaoId(), db);
                    TagLeitura tagLeitura = tipoOpcaoExtendido.getTagLeitura(anuncioConfig);

                    ingressoExtendido.testarTag(tagLeitura);
               }catch (RuntimeException ex) {
                  return true;
               } finally {
                 LansatixCheckinDbHelper.getInstance(activity).closeDatabase();
               }
             }
             return false;
          }

        public void setIngressoVendido(boolean ingressoVendido) {
            this.ingressoVendido = ingressoVendido;
        }

        public int getCorFundo() {
            return corFundo;
        }

        public int getCorLetra() {
            return corLetra;
        }

        /**
         * Consumes the ticket's read tag and always leaves a ResultadoValidacao when a ticket is
         * loaded. On success the result is green with the tag name. On any RuntimeException it
         * takes the exception's message as the text, is also reported to Crashlytics, and is shown
         * in red. Camera reads use the Camera variants of each color.
         */
        public void lerTag() {
            if (ingressoExtendido != null) {
                try {
                    SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(activity).openDatabase();

                    TipoOpcaoExtendido tipoOpcaoExtendido = new TipoOpcaoExtendido(ingressoExtendido.getIngresso().getTipoOpcaoId(), db);
                    TagLeitura tagLeitura = tipoOpcaoExtendido.getTagLeitura(anuncioConfig);

                    ingressoExtendido.lerTag(tagLeitura);

                    resultadoValidacao = new ResultadoValidacao();
                    resultadoValidacao.setSucesso(true);
                    resultadoValidacao.setCor(getTipoLeitor() == TipoLeitor.Camera ? R.color.colorSuccessCamera : R.color.colorSuccess);
                    resultadoValidacao.setMensagem("Tag \"" + tagLeitura.getNome() + "\" do ingresso utilizada com sucesso.");

                    // This only vibrates when the user has switched vibration on and a vibrator
                    // was obtained, which happens only in camera mode.
                    vibrateOk();
                } catch (RuntimeException ex) {
                    resultadoValidacao = new ResultadoValidacao();
                    resultadoValidacao.setSucesso(false);
                    resultadoValidacao.setCor(getTipoLeitor() == TipoLeitor.Camera ? R.color.colorErrorCamera : R.color.colorError);
                    resultadoValidacao.setMensagem(ex.getMessage());

                    vibrateError();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } finally {
                    LansatixCheckinDbHelper.getInstance(activity).closeDatabase();
                }
            }
        }

        /**
         * Like the other string getters, this returns "" instead of null. onKeyDown compares this
         * value with the next external read, so an empty value never matches a real code.
         */
        public String getSegredoLidoAtual() {
            return segredoLidoAtual == null ? "" : segredoLidoAtual;
        }

        public void setSegredoLidoAtual(String segredoLidoAtual) {
            this.segredoLidoAtual = segredoLidoAtual;
        }

        public TipoLeitor getTipoLeitor() {
            return tipoLeitor;
        }

        public void setTipoLeitor(TipoLeitor tipoLeitor) {
            this.tipoLeitor = tipoLeitor;
        }

        public String getIngressoNumero() {
            return ingressoNumero == null ? "" : ingressoNumero;
        }

        public void setIngressoNumero(String ingressoNumero) {
            this.ingressoNumero = ingressoNumero;
        }

        public String getIngressoFormato() {
            return ingressoFormato == null ? "" : ingressoFormato;
        }

        public void setIngressoFormato(String ingressoFormato) {
            this.ingressoFormato = ingressoFormato;
        }

        public String getIngressoTipoVenda() {
            return ingressoTipoVenda == null ? "" : ingressoTipoVenda;
        }

        public void setIngressoTipoVenda(String ingressoTipoVenda) {
            this.ingressoTipoVenda = ingressoTipoVenda;
        }

        public String getIngressoDescricao() {
            return ingressoDescricao == null ? "" : ingressoDescricao;
        }

        public void setIngressoDescricao(String ingressoDescricao) {
            this.ingressoDescricao = ingressoDescricao;
        }

        public String getIngressoLugar() {
            return ingressoLugar == null ? "" : ingressoLugar;
        }

        public void setIngressoLugar(String ingressoLugar) {
            this.ingressoLugar = ingressoLugar;
        }

        public String getUtilizadorNome() {
            return utilizadorNome == null ? "" : utilizadorNome;
        }

        public void setUtilizadorNome(String utilizadorNome) {
            this.utilizadorNome = utilizadorNome;
        }

        public String getUtilizadorCpf() {
            return utilizadorCpf == null ? "" : utilizadorCpf;
        }

        public void setUtilizadorCpf(String utilizadorCpf) {
            this.utilizadorCpf = utilizadorCpf;
        }

        public String getCompradorNome() {
            return compradorNome == null ? "" : compradorNome;
        }

        public void setCompradorNome(String compradorNome) {
            this.compradorNome = compradorNome;
        }

        public String getCompradorCpf() {
            return compradorCpf == null ? "" : compradorCpf;
        }

        public void setCompradorCpf(String compradorCpf) {
            this.compradorCpf = compradorCpf;
        }

        public ResultadoValidacao getResultadoValidacao() {
            return resultadoValidacao;
        }

        public void setResultadoValidacao(ResultadoValidacao resultadoValidacao) {
            this.resultadoValidacao = resultadoValidacao;
        }

        /**
         * Reads through the outer dadosCena field rather than this. That field is assigned once,
         * in onCreate, to the only instance, so both refer to the same object. A name or a CPF
         * alone is enough to count as a buyer.
         */
        public Boolean possuiComprador() {
            return !dadosCena.getCompradorNome().isEmpty() || !dadosCena.getCompradorCpf().isEmpty();
        }

        public Boolean possuiUtilizador() {
            return !dadosCena.getUtilizadorNome().isEmpty() || !dadosCena.getUtilizadorCpf().isEmpty();
        }

        /**
         * Resets the lookup results and colors before a new read, or when the Leitura scene opens.
         * segredoLidoAtual, tipoLeitor and ingressoVendido are kept, and every accepted path in
         * registrarLeitura sets ingressoVendido again.
         */
        public void limpar() {
            this.ingressoExtendido = null;
            this.ingressoNumero = null;
            this.ingressoTipoVenda = null;
            this.ingressoFormato = null;
            this.ingressoDescricao = null;
            this.ingressoLugar = null;
            this.utilizadorNome = null;
            this.utilizadorCpf = null;
            this.compradorNome = null;
            this.compradorCpf = null;
            this.resultadoValidacao = null;
            this.corFundo = R.color.colorLeituraFundoPadrao;
            this.corLetra = R.color.colorLeituraLetrasPadrao;
        }

        /**
         * Looks up a read code for the current advertisement and leaves either filled ticket
         * fields with a null result, or a failure result. Example: "71234567890" is first searched
         * as "1234567890" with queue code "7". If that finds nothing, the full 11 characters are
         * searched and the queue code is dropped. Codes of any other length are searched as they
         * are. The not-found message shows the original input, kept in codigoIngresso.
         */
        private void registrarLeitura(String segredo) {
            String codigoIngresso = segredo;
            String codigoFila = null;
            String codigoIngressoCaso11Digitos = null;

            // Only exactly 11 characters trigger the queue-code split. The regex in
            // continuarValidacao admits 10 or 11, but the camera path can pass other lengths when
            // other formats are accepted.
            if (segredo.length() == 11) {
                //Guarda o código completo para tentar buscá-lo caso a busca pelo segredo falhe
                codigoIngressoCaso11Digitos = segredo;

                //Caso o código lido tenha 11 digitos, presume que seja um segredo (10 digitos)
                //com o código da fila na frente (formando 11 digitos)
                segredo = segredo.substring(1, 11);
                // The queue code is the first character, and the remaining 10 characters are
                // treated as the secret.
                codigoFila = codigoIngressoCaso11Digitos.substring(0, 1);
            }
            //Limpa os dados da leitura anterior
            limpar();

            //Efetua busca
            try {
                // Any exception thrown after this point is not caught here. It reaches the caller
                // after the finally block closes the database.
                SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(activity).openDatabase();
                IngressoDAO ingressoDAO = new IngressoDAO(db);
                // The search is scoped by advertisement id, so a ticket from another event is not
                // found and ends as "not found".
                Ingresso ingresso = ingressoDAO.getByAdvertisementIdCode(anuncio.getId(), segredo);

                if(ingresso == null && codigoFila != null){
                    //Tenta buscar pelo código completo de 11 digitos
                    ingresso = ingressoDAO.getByAdvertisementIdCode(anuncio.getId(), codigoIngressoCaso11Digitos);
                    // After a match on the full 11 characters, no queue code applies. Clearing it
                    // keeps ajustarIngressoComCodigoDeFilaSeNecessario from altering that ticket.
                    codigoFila = null;
                }

                // This failure leaves ingressoExtendido null, so leituraseraInvalida and lerTag do
                // nothing for this read, and the Resultado scene shows this warning.
                if (ingresso == null) {
                    //Não existe no banco de dados local
                    ResultadoValidacao resultadoValidacao = new ResultadoValidacao();
                    resultadoValidacao.setMensagem("Ingresso não encontrado.\n" + codigoIngresso);
                    resultadoValidacao.setSucesso(false);
                    resultadoValidacao.setCor(getTipoLeitor() == TipoLeitor.Camera ? R.color.colorWarningCamera : R.color.colorWarning);

                    this.resultadoValidacao = resultadoValidacao;
                    vibrateError();
                } else {
                    //Existe no banco de dados

                    //Obtem mais detalhes sobre o ingresso
                    ingressoExtendido = new IngressoExtendido(getApplicationContext(), ingresso);

                    //Analisa o Status do ingresso e exibe uma mensagem apropria
                    //Somente ingressos que possui o método "PodeSerLido" OK pode continuar a validação
                    if (ingressoExtendido.podeSerLido()) {

                        // codigoFila is null unless the read had 11 characters and its last 10 were
                        // the secret.
                        ingressoExtendido.ajustarIngressoComCodigoDeFilaSeNecessario(codigoFila);

                            //Verifica se o tipo de ingresso está aceito para entrada no evento
                            if (anuncioConfig.isTicketAcceptable(ingresso)) {

                                // If the format is neither FISICO nor DIGITAL, the default colors
                                // set by limpar stay in place.
                                if (ingressoExtendido.getFormato() == IngressoExtendido.Formato.FISICO) {
                                    corFundo = getTipoLeitor() == TipoLeitor.Camera ? R.color.colorIngressoFisicoCamera : R.color.colorIngressoFisico;
                                    corLetra = R.color.colorIngressoFisicoLetra;
                                } else if (ingressoExtendido.getFormato() == IngressoExtendido.Formato.DIGITAL) {
                                    corFundo = getTipoLeitor() == TipoLeitor.Camera ? R.color.colorIngressoDigitalCamera : R.color.colorIngressoDigital;
                                    corLetra = R.color.colorIngressoDigitalLetra;
                                }

                                //Caso o ingresso esteja vendido
                                if (ingressoExtendido.getStatus().intValue() != 0) {
                                    // Only a sold ticket exposes its place and its holder and
                                    // buyer data. An unsold one fills only the format and sale
                                    // type, so possuiComprador and possuiUtilizador stay false and
                                    // those boxes stay hidden.
                                    ingressoVendido = true;
                                    ingressoFormato = ingressoExtendido.getFormato().toString();
                                    ingressoLugar = ingressoExtendido.getIngressoLugar();
                                    ingressoTipoVenda = ingressoExtendido.getIngressoTipoVendaDescricao();
                                    utilizadorNome = ingressoExtendido.getUtilizadorNome();
                                    utilizadorCpf = ingressoExtendido.getUtilizadorCpf();
                                    compradorNome = ingressoExtendido.getCompradorNome();
                                    compradorCpf = ingressoExtendido.getCompradorCpf();
                                } else {
                                    //Caso o ingresso nunca tenha sido vendido
                                    ingressoFormato = ingressoExtendido.getFormato().toString();
                                    ingressoTipoVenda = ingressoExtendido.getIngressoTipoVendaDescricao();
                                    ingressoVendido = false;
                                }

                                // The number and full description are filled for every accepted
                                // ticket, sold or not.
                                ingressoNumero = ingressoExtendido.getIngressoNumero();
                                ingressoDescricao = ingressoExtendido.getDescricaoCompleta();
                            } else {
                                //Tipo de ingresso não é aceito para entrada no evento
                                ResultadoValidacao resultadoValidacao = new ResultadoValidacao();
                                // The configuration builds the message explaining why this ticket
                                // type is refused. It is shown as a warning, not as a red error.
                                resultadoValidacao.setMensagem(anuncioConfig.getMessageTicketNotAcceptable(activity, ingresso));
                                resultadoValidacao.setSucesso(false);
                                resultadoValidacao.setCor(getTipoLeitor() == TipoLeitor.Camera ? R.color.colorWarningCamera : R.color.colorWarning);

                                this.resultadoValidacao = resultadoValidacao;
                                vibrateError();
                            }
                    } else {
                        //Ingresso não autorizado para leitura
                        ResultadoValidacao resultadoValidacao = new ResultadoValidacao();
                        // The ticket's own status message explains why it cannot be read, for
                        // example a status that podeSerLido rejects.
                        resultadoValidacao.setMensagem(ingressoExtendido.getStatusMsg());
                        resultadoValidacao.setSucesso(false);
                        resultadoValidacao.setCor(getTipoLeitor() == TipoLeitor.Camera ? R.color.colorErrorCamera : R.color.colorError);

                        this.resultadoValidacao = resultadoValidacao;
                        vibrateError();
                    }
                }
            } finally {
                // The database is closed on every path, including when the lookup throws.
                LansatixCheckinDbHelper.getInstance(activity).closeDatabase();
            }
        }

        //Método valida configurações e condições de dados para informar se o ingresso deve ser exibido
        public boolean devoConfirmarDados() {
            //Caso a configuração seja ser EXIBIR se houver comprador ou portador
            if (UserSettings.getModoConfirmacaoDados(activity) == OperatingSettingsActivity.ConfirmacaoDados.NOMINAIS) {
                // Example: an unsold ticket has no buyer or holder data, so under NOMINAIS the
                // read goes straight to Resultado and the tag is consumed without confirmation.
                return (dadosCena.possuiComprador() || dadosCena.possuiUtilizador());
            } else if (UserSettings.getModoConfirmacaoDados(activity) == OperatingSettingsActivity.ConfirmacaoDados.TODOS) {
                return true;
            } else if (UserSettings.getModoConfirmacaoDados(activity) == OperatingSettingsActivity.ConfirmacaoDados.NENHUM) {
                return false;
            }

            //Caso a configuração seja outra, sempre exibir os dados do portador
            return true;
        }

    }

    //================================== VARIÁVEIS DE INSTANCIA ============================================
    private final Pattern regexSegredoValido = Pattern.compile("[a-zA-Z0-9]{10,11}");

    /**
     * Tipos leitor e parâmetros de leitura
     */
    private GraphicOverlay graphicOverlay; // DESENHO SOBRE A IMAGEM DA CAMERA
    /**
     * The camera source is built only in camera mode and stays null with the external reader;
     * onDestroy checks for that.
     */
    private CameraSource cameraSource; // CÂMERA
    private CameraSourcePreview cameraSourcePreview; // PREVIEW DA CAMERA
    /**
     * Pulse length in milliseconds for Vibrator.vibrate. vibrateError uses it twice.
     */
    private final int VIBRATE_TIME = 150; // TEMPO DE VIBRAÇÃO DOS DEVICE
    private Vibrator mVibrator; // VIBRADOR DO SISTEMA
    /**
     * The last code seen by continuarValidacao, stored whether or not it matched the regex or was
     * accepted. It is the value that repeats are compared against.
     */
    private String ultimoSegredoLido; // ÚLTIMO SEGREDO LIDO
    /**
     * The detector callback sets this before validating and clears it when the code is rejected,
     * after the UI runnable stops the preview, or in startCameraSourcePreview. While it is true,
     * further detections are dropped.
     */
    private Boolean cameraBusy = false; // CONTROLE DE CHAMADAS ASSINCRONAS DA CAMERA
    private boolean cameraFlash = false; // CAMERA FLASH LIGADO
    private boolean cameraVibration = false; // VIBRAÇÃO DO DEVICE LIGDA
    private boolean cameraPause = false; // PAUSAR CAMERA

    //Data e Hora do último segredo lido que parece válido
    private long horarioUltimoSegredoQuePareceValido = 0;


    /**
     * Views
     */
    private FrameLayout layoutRaiz; // GERAL
    private FrameLayout frameLayoutConfirmacaoDadosBox; // BOX COM AS INFORMAÇÕES DA LEITURA
    private FrameLayout frameLayoutFundo; // FUNDO
    private LinearLayout linearLayoutBoxControleCamera; // LINEAR LAYOUT DA CAMERA
    private LinearLayout linearLayoutIngressoInfoBox; // LINEAR LAYOUT DA INFO
    private LinearLayout linearLayoutPortadorBox; // LINEAR LAYOUT DOS PORTADORES
    private LinearLayout linearLayoutCompradorBox; // LINEAR LAYOUT DOS COMPRADORES
    private LinearLayout linearLayoutUtilizadorBox; // LINEAR LAYOUT DOS UTILIZADORES

    private LinearLayout linearLayoutUtilizadorNomeLinha;
    private LinearLayout linearLayoutUtilizadorCpfLinha;
    private LinearLayout linearLayoutCompradorNomeLinha;
    private LinearLayout linearLayoutCompradorCpfLinha;

    /**
     * Componentes
     */
    private TextView textViewOrientacaoConfirmacaoDados; // ORIENTAÇÃO PARA CONFIRMAÇÃO DOS DADOS

    private RelativeLayout relativeLayoutBotoesConfirmacaoDados; // LAYOUT DOS BOTÕES

    private TextView textViewResultadoLeitura; // RESULTADO DA LEITURA

    private RelativeLayout relativeLayoutBotoesResultadoLeitura; // LAYOUT DOS BOTÕES

    private TextView textViewLastSyncInfo; // INFO "SINCRONIZADO ..."

    private TextView textViewIngressoNumero; // INFO SOBRE O INGRESSO

    private TextView textViewIngressoFormato; // INFO SOBRE O INGRESSO
    private TextView textViewIngressoLugar; // INFO SOBRE O INGRESSO
    private TextView textViewIngressoDescricao; // INFO SOBRE O INGRESSO

    private TextView textViewUtilizadorNome; // INFO SOBRE O PORTADOR
    private TextView textViewUtilizadorCpf; // INFO SOBRE O PORTADOR
    private TextView textViewCompradorNome; // INFO SOBRE O COMPRADOR
    private TextView textViewCompradorCpf; // INFO SOBRE COMPRADOR
    private TextView textViewAvisoLeitor; // AVISO DO LEITOR

    private ImageButton imageButtonCameraPause;  // BOTÃO PARA PAUSAR A CAMERA
    private ImageButton imageButtonCameraVibration;  // BOTÃO PARA VIBRAÇÃO DA CAMERA
    private ImageButton imageButtonCameraFlash; // BOTÃO PARA LIGAR A LANTERNA

    private Button buttonConfirmacaoDadosCancelar; // BOTÃO DE CANCELAR
    private Button buttonConfirmacaoDadosConfirmar; // BOTÃO DE COMFIRMAR
    private ImageButton buttonResultadoFechar; // BOTÃO DE FECHAR

    private SwipeRefreshLayout refreshLayout; // REFRESH DA TELA

    /**
     * Instancia
     */
    private Cena cenaAtual; // CENA ATUAL
    /**
     * Created once in onCreate and reused for every read. The DadosCena methods reach it through
     * this field as well.
     */
    private DadosCena dadosCena; // DADOS DA CENA ATUAL

    private Anuncio anuncio; // DADOS DO ANUNCIO PARA VALIDAÇÃO

    /**
     * Loaded once in onCreate for the current advertisement. registrarLeitura uses it to decide
     * whether a ticket type is accepted, and the tag methods use it to pick the read tag.
     */
    private AnuncioConfig anuncioConfig;

    /**
     * Time of the first key of the current external-reader burst; 0 means no burst is in progress.
     * onKeyDown sets it on the first non-BACK key and clears it on ENTER.
     */
    private long horarioInicioLeitura = 0;

    /**
     * Accumulates the characters typed by the external reader until ENTER. It is reset to "" after
     * each ENTER, whatever the outcome.
     */
    private String segredoLidoPeloLeitorExterno = "";

    /**
     * Sincronização
     */
    private Timer syncTimer; // TIMER SINCRONIZAÇÃO

    //================================== MÉTODOS ============================================

    private boolean aceitarIngressosDeOutrosFormatos() {
        // Read from user settings on each call. At creation it decides which barcode formats the
        // detector accepts. During validation a true value skips the secret regex, so every code
        // goes through the timed path.
        return UserSettings.isAceitarIngressosDeOutrosFormatos(this);
    }


    // SINCRONIZAÇÃO
    private void scheduleSyncTimer() {
        // The null check prevents a second timer. The first tick comes after 10000 ms and then one
        // every 1000 ms. TimerTask runs on the timer's own thread, so the view update is posted to
        // the UI thread.
        if (syncTimer == null) {
            syncTimer = new Timer();
            syncTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> updateSyncTime());
                }
            }, 10000, 1000);
        }
    }

    // SINCRONIZAÇÃO
    private void unscheduleSyncTimer() {
        // cancel stops future ticks and purge drops the cancelled task. Setting the field to null
        // lets scheduleSyncTimer create a fresh Timer, since a cancelled Timer cannot be scheduled
        // again.
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer.purge();
            syncTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reader type comes from the "tipoLeitor" extra and defaults to the external reader
        // (0). The advertisement arrives as JSON in the "advertisement" extra. Both are read
        // before the database query below, which needs the advertisement id.
        super.onCreate(savedInstanceState);

        //Guarda parâmetros para realizar validação
        dadosCena = new DadosCena(this, TipoLeitor.values()[getIntent().getIntExtra("tipoLeitor", TipoLeitor.LeitorExterno.getIntValue())]);

        //Guarda informações do anuncio para realizar validação
        anuncio = JsonUtil.getGson().fromJson(getIntent().getStringExtra("advertisement"), Anuncio.class);

        // The event configuration is loaded before any view exists. The database is closed in
        // finally even if the query throws.
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            //Busca configurações do evento para saber quais ingressos será aceito ou não.
            anuncioConfig = new AnuncioConfigDAO(db).getByAdvertisementId(anuncio.getId());
        } finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }

        // The layout must be inflated before any findViewById below, or those calls return null.
        setContentView(R.layout.activity_code_scanner);

        frameLayoutFundo = findViewById(R.id.fundo);

        textViewAvisoLeitor = findViewById(R.id.aviso_leitor);
        cameraSourcePreview = findViewById(R.id.camera_source_preview);
        layoutRaiz = findViewById(R.id.layout_raiz);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pulling to refresh calls onRefresh, and the spinner stays on until the sync listener
        // turns it off.
        refreshLayout.setOnRefreshListener(this);
        graphicOverlay = findViewById(R.id.camera_overlay);

        linearLayoutBoxControleCamera = findViewById(R.id.box_controle_camera);
        frameLayoutConfirmacaoDadosBox = findViewById(R.id.confirmacao_dados_box);
        linearLayoutIngressoInfoBox = findViewById(R.id.ingresso_info_box);

        //Container com as informações a serem exibidas no topo
        linearLayoutIngressoInfoBox = findViewById(R.id.ingresso_info_box);
        linearLayoutPortadorBox = findViewById(R.id.portador_box);
        linearLayoutUtilizadorBox = findViewById(R.id.utilizador_box);
        linearLayoutCompradorBox = findViewById(R.id.comprador_box);

        //Texto com orientações importantes
        textViewOrientacaoConfirmacaoDados = findViewById(R.id.orientacao_confirmacao_dados);

        relativeLayoutBotoesConfirmacaoDados = findViewById(R.id.botoes_confirmacao_dados);

        //Texto maior exibindo o resultado da leitura
        textViewResultadoLeitura = findViewById(R.id.resultado_leitura);
        relativeLayoutBotoesResultadoLeitura = findViewById(R.id.botoes_resultado_leitura);

        //Última sincronização
        textViewLastSyncInfo = findViewById(R.id.last_sync_info);

        textViewIngressoNumero = findViewById(R.id.ingresso_numero);
        textViewIngressoFormato = findViewById(R.id.ingresso_formato);
        textViewIngressoLugar = findViewById(R.id.ingresso_lugar);
        textViewIngressoDescricao = findViewById(R.id.ingresso_descricao);

        textViewUtilizadorNome = findViewById(R.id.utilizador_nome);
        textViewUtilizadorCpf = findViewById(R.id.utilizador_cpf);

        textViewCompradorNome = findViewById(R.id.comprador_nome);
        textViewCompradorCpf = findViewById(R.id.comprador_cpf);

        linearLayoutUtilizadorNomeLinha = findViewById(R.id.utilizador_nome_linha);
        linearLayoutUtilizadorCpfLinha = findViewById(R.id.utilizador_cpf_linha);

        linearLayoutCompradorNomeLinha = findViewById(R.id.comprador_nome_linha);
        linearLayoutCompradorCpfLinha = findViewById(R.id.comprador_cpf_linha);

        imageButtonCameraPause = findViewById(R.id.camera_btn_pause);
        // The pause button stops or restarts the camera preview. cameraPause remembers a manual
        // pause, and restoreCamera respects it.
        imageButtonCameraPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraToggle();
            }
        });

        imageButtonCameraVibration = findViewById(R.id.camera_btn_vibration);
        imageButtonCameraVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrationToggle();
            }
        });

        imageButtonCameraFlash = findViewById(R.id.camera_btn_flash);
        imageButtonCameraFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashToggle();
            }
        });

        buttonConfirmacaoDadosCancelar = findViewById(R.id.confirmacao_dados_btn_cancelar);
        buttonConfirmacaoDadosCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards the read without consuming the tag. The Leitura scene also
                // clears DadosCena and the screen.
                trocarCena(Cena.Leitura);
            }
        });
        // Dropping focus as soon as it is gained keeps the button from holding focus. Keys such as
        // the ENTER that ends an external read are then not consumed as a click and reach
        // onKeyDown.
        buttonConfirmacaoDadosCancelar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.clearFocus();
                }
            }
        });

        buttonConfirmacaoDadosConfirmar = findViewById(R.id.confirmacao_dados_btn_confirmar);
        buttonConfirmacaoDadosConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming moves to Resultado, and that scene consumes the ticket's read tag
                // through realizarLeituraDeTag.
                trocarCena(Cena.Resultado);
            }
        });

        buttonConfirmacaoDadosConfirmar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.clearFocus();
                }
            }
        });

        buttonResultadoFechar = findViewById(R.id.resultado_btn_fechar);
        buttonResultadoFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the result returns to reading. In camera mode restoreCamera restarts the
                // preview unless the user paused it.
                trocarCena(Cena.Leitura);
            }
        });

        buttonResultadoFechar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.clearFocus();
                }
            }
        });

        buttonResultadoFechar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.clearFocus();
                }
            }
        });

        // code reader
        if (dadosCena.getTipoLeitor() == TipoLeitor.Camera) {

            // The vibrator is obtained only here, so with the external reader vibrateOk and
            // vibrateError do nothing.
            mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

                BarcodeDetector barcodeDetector;

                // When tickets of other formats are accepted, the detector is built without a
                // format restriction. Otherwise it recognizes QR codes only.
                if (aceitarIngressosDeOutrosFormatos()) {
                    barcodeDetector =
                            new BarcodeDetector.Builder(this)
                                    .build();
                } else {
                    barcodeDetector =
                            new BarcodeDetector.Builder(this)
                                    .setBarcodeFormats(Barcode.QR_CODE)
                                    .build();
                }

                // The source is only built here. trocarCena(Leitura) at the end of onCreate, and
                // onResume, start it through restoreCamera and startCameraSourcePreview.
                cameraSource = new CameraSource.Builder(this, barcodeDetector)
                        .setFacing(CameraSource.CAMERA_FACING_BACK)
                        .setAutoFocusEnabled(true)
                        .build();

                // Every detected barcode reaches onFound. Screen work there is posted with
                // runOnUiThread, while the busy flag and the validation run in the callback
                // itself.
                BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, new GraphicTracker.Callback() {
                    @Override
                    public void onFound(Barcode barcode) {
                        Log.v("LIDO", barcode.rawValue);

                        // Trimming happens before the duplicate check, so "1234567890 " and
                        // "1234567890" count as the same read.
                        barcode.rawValue = barcode.rawValue.trim();

                        // While one detection is being handled, any other is ignored, so several
                        // trackers firing for one code cannot start parallel lookups.
                        if (cameraBusy) {
                            return;
                        }

                        cameraBusy = true;
                        // If continuarValidacao rejects the code, for example the same code still
                        // in front of the lens within 3 seconds, the flag is cleared at once and
                        // detection continues.
                        if (continuarValidacao(barcode.rawValue, TipoLeitor.Camera)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The preview is stopped before the lookup, so no new
                                    // detection arrives while the confirmation or result screen is
                                    // up. It restarts only when the Leitura scene opens again.
                                    stopCameraSourcePreview();
                                    cameraBusy = false;

                                    //Guarda parâmetros para realizar validação
                                    dadosCena.setSegredoLidoAtual(barcode.rawValue);

                                    //Registra leitura do segredo
                                    dadosCena.registrarLeitura(barcode.rawValue);

                                    // A null result means the ticket passed lookup. If
                                    // confirmation is required, it goes to ConfirmacaoDados.
                                    // Otherwise Resultado either shows the failure already set or
                                    // consumes the tag.
                                    if (dadosCena.getResultadoValidacao() == null && dadosCena.devoConfirmarDados()) {
                                        trocarCena(Cena.ConfirmacaoDados);
                                    } else {
                                        trocarCena(Cena.Resultado);
                                    }
                                }
                            });
                        } else {
                            cameraBusy = false;
                        }
                    }
                });

                // Set the tracker factory as the multiprocessor's factory
                barcodeDetector.setProcessor(
                        new MultiProcessor.Builder<>(barcodeFactory).build());

        }

        // The first scene is reading. In camera mode this also starts the preview.
        trocarCena(Cena.Leitura);
    }

    /**
     * Filters repeated reads. Example with the camera: "1234567890" at t=0 is accepted. The same
     * code at t=1500 is refused because 1500 < 0+3000, and the stored time stays 0. At t=3200 it
     * is accepted and the time becomes 3200. A different code is accepted at once. The external
     * reader has a zero window, so repeats pass unless the rule for the confirmation screen
     * refuses them.
     */
    private Boolean continuarValidacao(String segredo, TipoLeitor tipoLeitor) {
        //Caso ja tenha sido lido antes, não realizar a leitura novamente até dar o tempo mínimo
        //Essa proteção evita ficar validando o ingresso várias vezes.


        //Mesma leitura de antes?
        long tempoAtual = 0;

        // Once TrueTime is initialized it supplies a network-corrected time; otherwise the device
        // clock is used. Both are milliseconds since the epoch, so the window comparison works
        // either way.
        if (TrueTime.isInitialized()) {
            tempoAtual = TrueTime.now().getTime();
        } else {
            tempoAtual = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
        }

        Matcher matcher = regexSegredoValido.matcher(segredo);
        // The regex is skipped when other formats are accepted, so any code then follows the timed
        // path below.
        boolean resultadoRegex = aceitarIngressosDeOutrosFormatos() ? true : matcher.matches();

        if (!resultadoRegex) {
            // A code that fails the regex is accepted only when it repeats the previous read
            // exactly. Example: "ABC" then "ABC" accepts the second. The timestamp is not touched,
            // so these codes never start or reset the 3-second window.
            Boolean retorno = ultimoSegredoLido != null && ultimoSegredoLido.equals(segredo);

            //Não validar o ingresso, apenas guardar o que foi lido.
            ultimoSegredoLido = segredo;

            return retorno;
        } else {
            //Caso seja a primeira leitura, aceitar e salvar esse valor como o último
            if (ultimoSegredoLido == null) {
                // The very first valid-looking code is always accepted, and it opens the window.
                ultimoSegredoLido = segredo;
                horarioUltimoSegredoQuePareceValido = tempoAtual;

                return true;
            } else {
                //Primeira validação: caso seja um leitor externo e esteja na tela de confirmação de dados
                //sem usar a segunda leitura para confirmar, a mesma leitura não deve ser apresentada novamente
                if(tipoLeitor == TipoLeitor.LeitorExterno && cenaAtual.equals(Cena.ConfirmacaoDados) && !UserSettings.usarSegundaLeituraParaConfirmar(this)){
                    if (ultimoSegredoLido.equals(segredo)) {
                        ultimoSegredoLido = segredo;
                        return false;
                    }
                }

                //O leitor externo não possui tempo mínimo para liberação da validação
                //O tempo mínimo evita várias validações em curto periodo caso o mesmo código continue diante da câmera.
                long tempoLiberacaoValidacao = (tipoLeitor == TipoLeitor.LeitorExterno) ? 0 : 3000;

                //Verificar tempo de vida do último segredo lido e do presente que chegou
                if (tempoAtual < (horarioUltimoSegredoQuePareceValido + tempoLiberacaoValidacao) && ultimoSegredoLido.equals(segredo)) {
                    //Está no tempo de validação e não existe mudanças, portando continuar aguardando o tempo de vida acabar.
                    ultimoSegredoLido = segredo;
                    // The same code arrived inside the window, which is 3000 ms for the camera and
                    // 0 for the external reader. The timestamp is kept, so the window still counts
                    // from the first accepted read and a code held in front of the lens is
                    // accepted again about every 3 seconds.
                    return false;
                } else {
                    //Tempo de vida acabou, continuar o procedimento comum de validação
                    ultimoSegredoLido = segredo;
                    // The new timestamp starts a fresh window for this code.
                    horarioUltimoSegredoQuePareceValido = tempoAtual;
                    return true;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the sync timer and frees the camera. cameraSource is null with the external
        // reader.
        super.onDestroy();
        unscheduleSyncTimer();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    protected void onResume() {
        // The camera restarts only when the activity returns to the reading scene. On the other
        // scenes the preview stays stopped, as it was when the read was accepted. restoreCamera
        // also keeps a manual pause.
        super.onResume();
        if (cenaAtual == Cena.Leitura && dadosCena.getTipoLeitor() == TipoLeitor.Camera) {
            restoreCamera();
        }
        scheduleSyncTimer();
    }

    @Override
    protected void onPause() {
        // Stopping the preview when the activity pauses releases the camera while it is in the
        // background. The timer is cancelled so no view updates run while the activity is paused.
        super.onPause();
        if (cenaAtual == Cena.Leitura && dadosCena.getTipoLeitor() == TipoLeitor.Camera) {
            stopCameraSourcePreview();
        }
        unscheduleSyncTimer();
    }

    /**
     * Acumula os caracteres enviados pelo leitor externo e realiza a leitura
     * quando recebe o "enter".
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK keeps the default handling. Any other key starts timing a burst, even in camera
        // mode, where the keys are otherwise ignored.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (horarioInicioLeitura == 0) {
                horarioInicioLeitura = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }


        if (dadosCena.getTipoLeitor() == TipoLeitor.LeitorExterno) {
            //Apertou ENTER (Leitor de código de barra geralmente envia um ENTER no final)
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Example: 10 keys read over 200 ms gives "20ms por dígito". The length used is
                // the raw buffer, before non-alphanumeric characters are stripped.
                if (segredoLidoPeloLeitorExterno.length() > 0) {
                    long horarioFimExecucao = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                    Uteis.showMessage(this, "Velocidade do Leitor: " + ((horarioFimExecucao - horarioInicioLeitura) / segredoLidoPeloLeitorExterno.length()) + "ms por dígito", true);
                }
                horarioInicioLeitura = 0;

                //Limpar todos os caracteres que não são alfanuméricos
                segredoLidoPeloLeitorExterno = segredoLidoPeloLeitorExterno.replaceAll("[^a-zA-Z0-9]", "");

                // A burst that held only separators or non-character keys does nothing beyond
                // resetting the buffer.
                if (segredoLidoPeloLeitorExterno.isEmpty()) {
                    segredoLidoPeloLeitorExterno = "";
                    return false;
                }

                //Verifica se a leitura deve continuar
                if (!continuarValidacao(segredoLidoPeloLeitorExterno, TipoLeitor.LeitorExterno)) {
                    segredoLidoPeloLeitorExterno = "";
                    return false;
                }

                // A repeat of the code on display while in ConfirmacaoDados counts as
                // confirmation. For a regex-valid code, continuarValidacao lets that repeat
                // through only when the second-read setting is on.
                if (cenaAtual == Cena.ConfirmacaoDados && dadosCena.getSegredoLidoAtual().equals(segredoLidoPeloLeitorExterno)) {
                    trocarCena(Cena.Resultado);
                } else {

                    //Guarda parâmetros para realizar validação
                    dadosCena.setSegredoLidoAtual(segredoLidoPeloLeitorExterno);

                    //Registra leitura do segredo
                    dadosCena.registrarLeitura(segredoLidoPeloLeitorExterno);

                    // The same decision as the camera path: a null result plus a required
                    // confirmation goes to ConfirmacaoDados, and everything else goes to
                    // Resultado.
                    if (dadosCena.getResultadoValidacao() == null && dadosCena.devoConfirmarDados()) {
                        trocarCena(Cena.ConfirmacaoDados);
                    } else {
                        trocarCena(Cena.Resultado);
                    }
                }

                segredoLidoPeloLeitorExterno = "";
                return false;
            } else {
                segredoLidoPeloLeitorExterno += Character.toString((char) event.getUnicodeChar());
            }
        }

        // Every non-BACK key returns false, so the event is reported as not handled.
        return false;
    }

    private void stopCameraSourcePreview() {
        // cameraSourcePreview is found in the layout in both modes, so this also runs, harmlessly,
        // for the external reader.
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
    }

    /**
     * Vibration starts off, so the user has to switch it on. The accent color marks it as on, and
     * white as off.
     */
    private void vibrationToggle() {
        if (cameraVibration) {
            cameraVibration = false;
            imageButtonCameraVibration.setColorFilter(getResources().getColor(R.color.colorWhite));
        } else {
            imageButtonCameraVibration.setColorFilter(getResources().getColor(R.color.colorAccent));
            cameraVibration = true;
        }
    }

    private void vibrateOk() {
        if (cameraVibration && mVibrator != null) {
            mVibrator.vibrate(VIBRATE_TIME);
        }
    }

    /**
     * Gives two pulses about 300 ms apart. SystemClock.sleep blocks the calling thread for that
     * time, and both reader paths call it from the UI thread.
     */
    private void vibrateError() {
        if (cameraVibration && mVibrator != null) {
            mVibrator.vibrate(VIBRATE_TIME);
            SystemClock.sleep(300);
            mVibrator.vibrate(VIBRATE_TIME);
        }
    }


    /**
     * The cameraFlash flag records the choice, so restoreFlash can apply it again after the
     * preview restarts.
     */
    private void flashToggle() {
        if (cameraSourcePreview != null) {
            if (cameraFlash) {
                imageButtonCameraFlash.setColorFilter(getResources().getColor(R.color.colorWhite));
                imageButtonCameraFlash.setImageResource(R.drawable.ic_flash_off);
                cameraSourcePreview.disableFlash();
                cameraFlash = false;
            } else {
                imageButtonCameraFlash.setColorFilter(getResources().getColor(R.color.colorAccent));
                imageButtonCameraFlash.setImageResource(R.drawable.ic_flash_on);
                cameraSourcePreview.enableFlash();
                cameraFlash = true;
            }
        }
    }


    /**
     * Once the preview starts, the remembered flash state is applied again. If starting fails with
     * IOException, the camera source is released and the error is reported to Crashlytics. The
     * finally block clears cameraBusy in every case, so detections are processed again.
     */
    private void startCameraSourcePreview() {
        if (cameraSourcePreview != null) {
            try {
                cameraSourcePreview.start(cameraSource, graphicOverlay);
                restoreFlash();
            } catch (IOException ie) {
                cameraSource.release();
                FirebaseCrashlytics.getInstance().recordException(ie);
            } finally {
                cameraBusy = false;
            }
        }
    }

    /**
     * Switches between the paused and running preview according to the manual pause flag.
     */
    private void cameraToggle() {
        if (cameraSourcePreview != null) {
            if (cameraPause) {
                cameraPlay();
            } else {
                cameraPause();
            }
        }
    }

    /**
     * Restarts the preview only if the user has not paused it. onResume and the Leitura scene both
     * call this.
     */
    private void restoreCamera() {
        if (cameraSourcePreview != null && cameraPause == false) {
            cameraPlay();
        }
    }

    /**
     * The play icon tells the user the preview is stopped and can be restarted by tapping again.
     */
    private void cameraPause() {
        if (cameraSourcePreview != null) {
            imageButtonCameraPause.setColorFilter(getResources().getColor(R.color.colorAccent));
            imageButtonCameraPause.setImageResource(R.drawable.ic_play);

            stopCameraSourcePreview();
            cameraPause = true;
        }
    }

    /**
     * cameraPause is cleared even if startCameraSourcePreview hit an IOException.
     */
    private void cameraPlay() {
        if (cameraSourcePreview != null) {
            imageButtonCameraPause.setColorFilter(getResources().getColor(R.color.colorWhite));
            imageButtonCameraPause.setImageResource(R.drawable.ic_pause);

            startCameraSourcePreview();
            cameraPause = false;
        }
    }

    private void restoreFlash() {
        if (cameraSourcePreview != null) {
            if (cameraFlash) {
                cameraSourcePreview.enableFlash();
            } else {
                cameraSourcePreview.disableFlash();
            }
        }
    }

    /**
     * Recolors every TextView in the layout, including Buttons, because Button extends TextView.
     * ImageButtons are not TextViews, so they are left alone.
     */
    private void trocarCorTextos(int corId) {
        int cor = getResources().getColor(corId);

        List<TextView> allTextViews = getAllTextViews(layoutRaiz);
        for (TextView textView : allTextViews) {
            textView.setTextColor(cor);
        }
    }

    /**
     * Walks the view tree depth-first and collects each TextView at any nesting level under the
     * given group.
     */
    private List<TextView> getAllTextViews(ViewGroup views) {
        List<TextView> textViews = new ArrayList<TextView>();
        for (int i = 0; i < views.getChildCount(); i++) {
            View v = views.getChildAt(i);
            if ((v instanceof TextView)) {
                textViews.add((TextView) v);
            }
            if ((v instanceof ViewGroup)) {
                textViews.addAll(getAllTextViews((ViewGroup) v));
            }
        }
        return textViews;
    }

    /**
     * Copies DadosCena into the views. Each name or CPF row is hidden when its value is empty, so
     * an unsold ticket shows only its number, format, place and description.
     */
    private void aplicarDadosNaTela() {
        textViewIngressoNumero.setText(dadosCena.getIngressoNumero());
        textViewIngressoFormato.setText(dadosCena.getIngressoFormato());
        textViewIngressoLugar.setText(dadosCena.getIngressoLugar());
        textViewIngressoDescricao.setText(dadosCena.getIngressoDescricao());

        linearLayoutUtilizadorNomeLinha.setVisibility((dadosCena.getUtilizadorNome().isEmpty() ? View.GONE : View.VISIBLE));
        textViewUtilizadorNome.setText(dadosCena.getUtilizadorNome());

        linearLayoutUtilizadorCpfLinha.setVisibility((dadosCena.getUtilizadorCpf().isEmpty() ? View.GONE : View.VISIBLE));
        textViewUtilizadorCpf.setText(dadosCena.getUtilizadorCpf());

        linearLayoutCompradorNomeLinha.setVisibility((dadosCena.getCompradorNome().isEmpty() ? View.GONE : View.VISIBLE));
        textViewCompradorNome.setText(dadosCena.getCompradorNome());

        linearLayoutCompradorCpfLinha.setVisibility((dadosCena.getCompradorCpf().isEmpty() ? View.GONE : View.VISIBLE));
        textViewCompradorCpf.setText(dadosCena.getCompradorCpf());

        // Both boxes are switched here, each shown only when it holds data; trocarCena calls this
        // after it shows the rest of a scene.
        linearLayoutCompradorBox.setVisibility((dadosCena.possuiComprador() ? View.VISIBLE : View.GONE));
        linearLayoutUtilizadorBox.setVisibility((dadosCena.possuiUtilizador() ? View.VISIBLE : View.GONE));

        //Orientação para confirmação dos dados
        if (!dadosCena.possuiUtilizador() && !dadosCena.possuiComprador()) {
            if (dadosCena.getIngressoFormato().equals(IngressoExtendido.Formato.DIGITAL.toString())) {
                textViewOrientacaoConfirmacaoDados.setText("Confirme somente se este ingresso estiver em formato Digital ou em Papel A4");
            } else if (dadosCena.getIngressoFormato().equals(IngressoExtendido.Formato.FISICO.toString())) {
                textViewOrientacaoConfirmacaoDados.setText("Confirme somente se este ingresso estiver em Papel Oficial.");
            } else {
                textViewOrientacaoConfirmacaoDados.setText("Este ingresso é válido porem este leitor não possui todos os detalhes sobre ele. Você deve confirmar manualmente se este ingresso pertence a essa fila quanto a ser INTEIRA / MEIA / CORTESIA e GÊNERO.");
            }
        } else {
            if (dadosCena.getIngressoFormato().equals(IngressoExtendido.Formato.DIGITAL.toString())) {
                textViewOrientacaoConfirmacaoDados.setText("Confirme somente se este ingresso estiver em formato Digital ou em Papel A4 e se os dados do portador estiverem corretos.");
            } else if (dadosCena.getIngressoFormato().equals(IngressoExtendido.Formato.FISICO.toString())) {
                textViewOrientacaoConfirmacaoDados.setText("Confirme somente se este ingresso estiver em Papel Oficial e se os dados do portador estiverem corretos.");
            } else {
                textViewOrientacaoConfirmacaoDados.setText("Este ingresso é válido porem este leitor não possui todos os detalhes sobre ele. Você deve confirmar manualmente se este ingresso pertence a essa fila quanto a ser INTEIRA / MEIA / CORTESIA e GÊNERO.");
            }
        }
    }

    /**
     * Clears only the texts. Which boxes are visible is left to trocarCena and aplicarDadosNaTela.
     */
    private void limparDadosDaTela() {
        textViewIngressoNumero.setText("");
        textViewIngressoFormato.setText("");
        textViewIngressoLugar.setText("");
        textViewIngressoDescricao.setText("");

        textViewUtilizadorNome.setText("");
        textViewUtilizadorCpf.setText("");

        textViewCompradorNome.setText("");
        textViewCompradorCpf.setText("");
    }

    /**
     * If no result is set yet, lerTag consumes the tag and produces one. Otherwise the failure
     * from lookup is shown as it is. Either way, the background takes the result's color,
     * replacing the ticket color.
     */
    private void realizarLeituraDeTag() {
        if (dadosCena.getResultadoValidacao() == null) {
            //Utiliza a tag de leitura do ingresso
            dadosCena.lerTag();

            frameLayoutFundo.setBackgroundColor(getResources().getColor(dadosCena.getResultadoValidacao().getCor()));
            textViewResultadoLeitura.setText(dadosCena.getResultadoValidacao().getMensagem());
        } else {
            frameLayoutFundo.setBackgroundColor(getResources().getColor(dadosCena.getResultadoValidacao().getCor()));
            textViewResultadoLeitura.setText(dadosCena.getResultadoValidacao().getMensagem());
        }

        // The result screen hides the whole holder/buyer section, so the boxes that
        // aplicarDadosNaTela switched on are not displayed.
        linearLayoutPortadorBox.setVisibility(View.GONE);
    }

    /**
     * Hides every widget and resets the colors first, then shows only what the new scene needs.
     * cenaAtual is set before anything else, because the ConfirmacaoDados branch can call this
     * again to move to Resultado.
     */
    private void trocarCena(Cena cena) {
        this.cenaAtual = cena;

        //Ocutar Widgets iniciais
        textViewAvisoLeitor.setVisibility(View.GONE);
        cameraSourcePreview.setVisibility(View.GONE);
        graphicOverlay.setVisibility(View.GONE);
        textViewIngressoFormato.setVisibility(View.GONE);
        linearLayoutBoxControleCamera.setVisibility(View.GONE);
        frameLayoutConfirmacaoDadosBox.setVisibility(View.GONE);
        linearLayoutIngressoInfoBox.setVisibility(View.GONE);
        linearLayoutPortadorBox.setVisibility(View.GONE);
        linearLayoutUtilizadorBox.setVisibility(View.GONE);
        linearLayoutCompradorBox.setVisibility(View.GONE);
        textViewOrientacaoConfirmacaoDados.setVisibility(View.GONE);
        relativeLayoutBotoesConfirmacaoDados.setVisibility(View.GONE);
        textViewResultadoLeitura.setVisibility(View.GONE);
        relativeLayoutBotoesResultadoLeitura.setVisibility(View.GONE);

        //Ocultar Backgrounds
        frameLayoutFundo.setVisibility(View.GONE);

        //Aplicar estilos padrões
        frameLayoutFundo.setBackgroundColor(getResources().getColor(R.color.colorLeituraFundoPadrao));
        // The default text color is reapplied on each switch, so a ticket's letter color from
        // confirmation does not carry over to the next scene.
        trocarCorTextos(R.color.colorLeituraLetrasPadrao);

        switch (cena) {
            case Leitura:
                // Entering Leitura discards the previous read's data. limpar keeps
                // segredoLidoAtual, so onKeyDown can still compare against it.
                dadosCena.limpar();
                limparDadosDaTela();

                if (dadosCena.getTipoLeitor() == TipoLeitor.Camera) {
                    cameraSourcePreview.setVisibility(View.VISIBLE);
                    graphicOverlay.setVisibility(View.VISIBLE);
                    linearLayoutBoxControleCamera.setVisibility(View.VISIBLE);

                    restoreCamera();
                } else {
                    frameLayoutFundo.setVisibility(View.VISIBLE);
                    textViewAvisoLeitor.setVisibility(View.VISIBLE);
                }
                break;

            // Confirmation keeps the frozen camera preview underneath and paints the background
            // and texts in the ticket's format colors.
            case ConfirmacaoDados:
                limparDadosDaTela();

                if (dadosCena.getTipoLeitor() == TipoLeitor.Camera) {
                    cameraSourcePreview.setVisibility(View.VISIBLE);
                    graphicOverlay.setVisibility(View.VISIBLE);
                }

                textViewIngressoFormato.setVisibility(View.VISIBLE);

                frameLayoutFundo.setVisibility(View.VISIBLE);
                frameLayoutConfirmacaoDadosBox.setVisibility(View.VISIBLE);
                linearLayoutIngressoInfoBox.setVisibility(View.VISIBLE);
                linearLayoutPortadorBox.setVisibility(View.VISIBLE);
                textViewOrientacaoConfirmacaoDados.setVisibility(View.VISIBLE);
                relativeLayoutBotoesConfirmacaoDados.setVisibility(View.VISIBLE);
                aplicarDadosNaTela();

                frameLayoutFundo.setBackgroundColor(getResources().getColor(dadosCena.getCorFundo()));
                trocarCorTextos(dadosCena.getCorLetra());

                // If consuming the tag would fail, confirmation is skipped and Resultado runs
                // lerTag, which shows the failure message in red.
                if(dadosCena.leituraseraInvalida()) {
                    trocarCena(Cena.Resultado);
                }
                break;

            // Shows the ticket data, and then realizarLeituraDeTag decides the final color and
            // message. This is the only scene that consumes a tag.
            case Resultado:
                if (dadosCena.getTipoLeitor() == TipoLeitor.Camera) {
                    cameraSourcePreview.setVisibility(View.VISIBLE);
                    graphicOverlay.setVisibility(View.VISIBLE);
                }

                textViewIngressoFormato.setVisibility(View.VISIBLE);

                frameLayoutFundo.setVisibility(View.VISIBLE);
                frameLayoutConfirmacaoDadosBox.setVisibility(View.VISIBLE);
                linearLayoutIngressoInfoBox.setVisibility(View.VISIBLE);
                textViewResultadoLeitura.setVisibility(View.VISIBLE);
                relativeLayoutBotoesResultadoLeitura.setVisibility(View.VISIBLE);
                aplicarDadosNaTela();
                realizarLeituraDeTag();

                break;
        }
    }

    @Override
    public void onRefresh() {
        // Starts a sync of the current advertisement and registers a listener on each pull. The
        // callback runs updateSyncTime on the UI thread and stops the spinner.
        SyncService.startSyncWithBroadcast(this, anuncio);
        SyncService.onUpdateListener(()-> {
            runOnUiThread(()-> {
                refreshLayout.setRefreshing(false);
                updateSyncTime();
            });
        });
    }

    /**
     * Reloads the advertisement from the database so the last-sync date is current, and this
     * replaces the anuncio field. The date is parsed with ApiInvoker.DATE_TIME_FORMAT.
     * syncTimeToColor returns the background color in first and the text color in second. A date
     * that cannot be parsed leaves an error text instead.
     */
    private void updateSyncTime() {
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            anuncio = new AnuncioDAO(db).getById(anuncio.getId());

            // requireNonNull throws NullPointerException if parse returns null; that exception is
            // not caught here.
            Pair<Integer, Integer> color = TimeFormater.syncTimeToColor(this, Objects.requireNonNull(ApiInvoker.DATE_TIME_FORMAT.parse(anuncio.getDataUltimaSincronizacao())));
            textViewLastSyncInfo.setBackgroundColor(color.first);
            textViewLastSyncInfo.setTextColor(color.second);
            textViewLastSyncInfo.setText("Sincronizado " + TimeFormater.getTimeAgo(Objects.requireNonNull(ApiInvoker.DATE_TIME_FORMAT.parse(anuncio.getDataUltimaSincronizacao())), 10));
        } catch (ParseException e) {
            textViewLastSyncInfo.setText("Falha em determinar horário de sincronismo.");
            e.printStackTrace();
        } finally {
            // Closed in finally, so every tick of the one-second timer releases the database even
            // when parsing fails.
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }
    }
}
