/*
 * Lets the user choose which formats, genders, sessions, sale types and ticket-type tags are
 * accepted for one advertisement, received as JSON in the "advertisement" intent extra, and stores
 * the result as an AnuncioConfig. onCreate must run loadChoices before building the adapter,
 * because the adapter reads isSectionsSelected from the loaded config. It must also run
 * loadOptions before applyLoadedChoices, which marks rows of the list that loadOptions builds. The
 * radio and checkbox callbacks toggle ItemOption rows held by the adapter. The floating button
 * validates those rows with ChoicesValidator and, only when they are valid, saveChoices writes a
 * fresh config and the screen closes.
 */
package br.com.lansatix.controlador.views;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.GeneroDAO;
import br.com.lansatix.controlador.database.dao.SessaoDAO;
import br.com.lansatix.controlador.database.dao.TagLeituraDAO;
import br.com.lansatix.controlador.database.dao.TipoOpcaoDAO;
import br.com.lansatix.controlador.database.dao.TipoVendaDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.models.IngressoExtendido;
import br.com.lansatix.controlador.views.controloptions.CheckBoxViewHolder;
import br.com.lansatix.controlador.views.controloptions.CheckinOptionsRecyclerViewAdapter;
import br.com.lansatix.controlador.views.controloptions.ChoicesValidator;
import br.com.lansatix.controlador.views.controloptions.ItemOption;
import br.com.lansatix.controlador.views.controloptions.RadioButtonViewHolder;
import br.com.lansatix.controlador.views.controloptions.RecyclerViewLineDividerDecoration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Genero;
import io.swagger.client.model.Sessao;
import io.swagger.client.model.TagLeitura;
import io.swagger.client.model.TipoOpcao;
import io.swagger.client.model.TipoVenda;

import java.util.ArrayList;
import java.util.List;

public class ChooseOptionsAllowedActivity extends AppCompatActivity implements RadioButtonViewHolder.Listener, CheckBoxViewHolder.Listener {

    private CheckinOptionsRecyclerViewAdapter mAdapter;
    /**
     * Holds the config being edited. loadChoices fills it from the database or creates an empty
     * one, and saveChoices replaces it with a new instance.
     */
    private AnuncioConfig mAnuncioConfig;
    private Anuncio advertisement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_options_allowed);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String sAdvertisement = getIntent().getStringExtra("advertisement");
        // The advertisement id selects the stored config, the sessions and the ticket types shown,
        // so every later step depends on this extra.
        advertisement = JsonUtil.getGson().fromJson(sAdvertisement, Anuncio.class);

        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerViewLineDividerDecoration(this));

        // This field must be found before loadChoices, which writes the stored apelido into it. A
        // locked event disables editing, so saveChoices keeps the stored value.
        mApelidoEditText = findViewById(R.id.apelidoTextEditId);
        if(UserSettings.isEventLocked(this)){
            mApelidoEditText.setEnabled(false);
            mApelidoEditText.setBackgroundColor(getResources().getColor(R.color.colorGray));
        }else{
            mApelidoEditText.setEnabled(true);
            mApelidoEditText.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }

        loadChoices();
        // The adapter starts with an empty list, and loadOptions fills it right after.
        mAdapter = new CheckinOptionsRecyclerViewAdapter(new ArrayList<>(), this, this, mAnuncioConfig.isSectionsSelected());
        recyclerView.setAdapter(mAdapter);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateChoices();
            }
        });

        //carrega a lista de opções
        loadOptions();
        applyLoadedChoices();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes this screen without saving.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /*
    / Uncheck all item of type single choice and check the given position.
     */
    @Override
    public void onRadioIsChecked(int position) {

        // Check item at given position
        ItemOption itemChecked = mAdapter.getItens().get(position);
        itemChecked.setChecked(true);

        // Uncheck all single item of same group
        for (ItemOption item : mAdapter.getItens()) {
            // Other rows of the same group and type with a different value are cleared, so the
            // clicked row stays checked and rows of other groups are untouched.
            if (item.getGroup().equals(itemChecked.getGroup()) && item.getType() == itemChecked.getType() && item.getValue() != itemChecked.getValue()) {
                item.setChecked(false);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRadioIsUnchecked(int position) {
        // Only the given row is cleared, and the other rows of its group keep their state.
        ItemOption itemUnchecked = mAdapter.getItens().get(position);
        // Uncheck item at given position
        itemUnchecked.setChecked(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckboxChanged(int position, boolean isChecked) {
        List<ItemOption> itemsList = mAdapter.getItens();
        ItemOption option = itemsList.get(position);
        option.setChecked(isChecked);
        // The list is the adapter's own, so setItens hands back the same instance before the full
        // refresh.
        mAdapter.setItens(itemsList);
        mAdapter.notifyDataSetChanged();
    }

    private void validateChoices(){
        ChoicesValidator choicesValidator = new ChoicesValidator(mAdapter.getItens());
        // When validation fails, the screen stays open and shows the validator's message, so
        // nothing is saved.
        if(choicesValidator.isValid()){
            saveChoices();
            finish();
        }else{
            Toast.makeText(this, choicesValidator.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadOptions(){
        try {
            List<ItemOption> itemOptions = new ArrayList<>();
            // Every DAO below shares this one connection until the finally block closes it.
            SQLiteDatabase database = LansatixCheckinDbHelper.getInstance(this).openDatabase();

            //Formatos(F/D)
            itemOptions.add(new ItemOption(ItemOption.GROUP_TYPE, "Formato", -1, ItemOption.GROUP_FORMAT, false));
            // Each group begins with a GROUP_TYPE header row whose value is -1. Formats use the
            // fixed FISICO and DIGITAL values.
            itemOptions.add(new ItemOption(ItemOption.MULTIPLE_TYPE, "Físico", IngressoExtendido.Formato.FISICO.getIntValue(), ItemOption.GROUP_FORMAT, false));
            itemOptions.add(new ItemOption(ItemOption.MULTIPLE_TYPE, "Digital", IngressoExtendido.Formato.DIGITAL.getIntValue(), ItemOption.GROUP_FORMAT, false));

            //Generos
            GeneroDAO genderDao = new GeneroDAO(database);
            itemOptions.add(new ItemOption(ItemOption.GROUP_TYPE, getResources().getString(R.string.genders), -1,ItemOption.GROUP_GENDERS,false));
            for(Genero genero : genderDao.listAll()){
                // Rows with id 0 are skipped. A gender row starts checked only when the whole
                // table has one row, so with ids 0 and 5 present the size is 2 and nothing is
                // pre-checked.
                if(genero.getId() == 0) continue;
                itemOptions.add(new ItemOption(ItemOption.MULTIPLE_TYPE, genero.getDescricao(), genero.getId(), ItemOption.GROUP_GENDERS, genderDao.listAll().size() == 1));
            }

            //Sessoes
            SessaoDAO sessionDao = new SessaoDAO(database);
            itemOptions.add(new ItemOption(ItemOption.GROUP_TYPE, getResources().getString(R.string.sections), -1,ItemOption.GROUP_SECTIONS, false));
            for(Sessao session : sessionDao.listByAdvertisementId(advertisement.getId())){
                // Sessions are filtered by advertisement, but the pre-check tests the size of the
                // whole session table.
                itemOptions.add(new ItemOption(ItemOption.MULTIPLE_TYPE, session.getDescricao(), session.getId(), ItemOption.GROUP_SECTIONS, sessionDao.listAll().size() == 1));
            }

            //Tipos de venda
            TipoVendaDAO saleTypeDao = new TipoVendaDAO(database);
            itemOptions.add(new ItemOption(ItemOption.GROUP_TYPE, getResources().getString(R.string.sale_types), -1, ItemOption.GROUP_SALE_TYPES,false));
            for(TipoVenda saleTypes : saleTypeDao.listAll()){
                if(saleTypes.getId() == 0) continue;
                itemOptions.add(new ItemOption(ItemOption.MULTIPLE_TYPE, saleTypes.getDescricao(), saleTypes.getId(), ItemOption.GROUP_SALE_TYPES,saleTypeDao.listAll().size() == 1));
            }

            //setores
            TipoOpcaoDAO ticketOptionDao = new TipoOpcaoDAO(database);
            TagLeituraDAO tagLeituraDAO = new TagLeituraDAO(database);
            itemOptions.add(new ItemOption(ItemOption.GROUP_TYPE, getResources().getString(R.string.ticket_types), -1, ItemOption.GROUP_TICKET_TYPES,false));
            for(TipoOpcao option : ticketOptionDao.listByAdvertisementId(advertisement.getId())) {
                // Each ticket type becomes a sub-group row whose group is its own id as text. Its
                // tags follow with that same group and the ticket type id as group value, which
                // saveChoices uses to rebuild ticketTypesIds.
                itemOptions.add(new ItemOption(ItemOption.SUB_GROUP_TYPE, option.getDescricao(), option.getId(), String.valueOf(option.getId()), false));
                for (TagLeitura tagLeitura : tagLeituraDAO.getByTipoOpcaoId(option.getId())) {
                    itemOptions.add(new ItemOption(ItemOption.TAG_TYPE, tagLeitura.getNome(), tagLeitura.getId(), String.valueOf(option.getId()), false, option.getId()));
                }
            }

            mAdapter.setItens(itemOptions);
            mAdapter.notifyDataSetChanged();
        }finally{
            // This close pairs with openDatabase above, so the helper's connection is released
            // even when a DAO call throws.
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }
    }

    private void applyLoadedChoices(){
        List<ItemOption> itemsList = mAdapter.getItens();
        mAdapter.setItens(itemsList);
        mAdapter.notifyDataSetChanged();
        for(ItemOption item : itemsList){
            // Format, gender and sale-type rows are checked when their value is stored or when the
            // stored list is empty, so a first visit starts with all of them on. Sessions get no
            // such default.
            if(item.getGroup().equals(ItemOption.GROUP_FORMAT) && item.getType() == ItemOption.MULTIPLE_TYPE &&
                    (mAnuncioConfig.getFormats().contains(item.getValue()) || mAnuncioConfig.getFormats().isEmpty()  )){
                item.setChecked(true);
            }else if(item.getGroup().equals(ItemOption.GROUP_SECTIONS) && item.getType() == ItemOption.MULTIPLE_TYPE &&
                    mAnuncioConfig.getSectionsIds().contains(item.getValue())){
                item.setChecked(true);
            }else if(item.getGroup().equals(ItemOption.GROUP_GENDERS) && item.getType() == ItemOption.MULTIPLE_TYPE &&
                    (mAnuncioConfig.getGendersIds().contains(item.getValue()) || mAnuncioConfig.getGendersIds().isEmpty()) ){
                item.setChecked(true);
            }else if(item.getGroup().equals(ItemOption.GROUP_SALE_TYPES) && item.getType() == ItemOption.MULTIPLE_TYPE &&
                    (mAnuncioConfig.getSaleTypesIds().contains(item.getValue()) || mAnuncioConfig.getSaleTypesIds().isEmpty() )){
                item.setChecked(true);
            }else if(item.getGroup().equals(ItemOption.GROUP_TICKET_TYPES) &&
                    mAnuncioConfig.getTicketTypesIds().contains(item.getValue()) ){
                item.setChecked(true);
            }else if(item.getType() == ItemOption.TAG_TYPE && mAnuncioConfig.getTagsIds().contains(item.getValue())){
                item.setChecked(true);
            }
        }
    }

    /**
     * Assigned in onCreate before loadChoices writes the stored apelido into it.
     */
    private EditText mApelidoEditText;
    private void loadChoices() {

        try {
            SQLiteDatabase database = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            AnuncioConfigDAO anuncioConfigDAO = new AnuncioConfigDAO(database);
            mAnuncioConfig = anuncioConfigDAO.getByAdvertisementId(advertisement.getId());

            // When no config is stored yet, an empty one tied to this advertisement is used, so
            // the apply and save steps never read a null config.
            if (mAnuncioConfig == null) {
                mAnuncioConfig = new AnuncioConfig();
                mAnuncioConfig.setAdvertisementId(advertisement.getId());
            }
            if (mAnuncioConfig.getApelido() != null) {
                mApelidoEditText.setText(mAnuncioConfig.getApelido());
            }
        }finally{
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }
    }

    private void saveChoices(){

        String apelido = mAnuncioConfig.getApelido();
        // A new config is built instead of reusing the loaded one, so only the values rebuilt here
        // reach save.
        mAnuncioConfig = new AnuncioConfig();
        mAnuncioConfig.setAdvertisementId(advertisement.getId());

        // While the event is locked, the new config keeps the stored apelido.
        mAnuncioConfig.setApelido(apelido);
        // Outside a locked event the field's text replaces the stored apelido, even when that text
        // is empty.
        if(!UserSettings.isEventLocked(this) && mApelidoEditText.getText().toString() != null){
            mAnuncioConfig.setApelido(mApelidoEditText.getText().toString());
        }

        List<Integer> formats = new ArrayList<>();
        for (ItemOption item : mAdapter.getItens()){
            // Each list takes the values of checked rows in list order. An empty list is what
            // applyLoadedChoices later reads as all allowed for formats, genders and sale types.
            if(item.getGroup().equals(ItemOption.GROUP_FORMAT) && item.isChecked()){
                formats.add(item.getValue());
            }
        }
        mAnuncioConfig.setFormats(formats);

        List<Integer> sectionsIds = new ArrayList<>();
        for (ItemOption item : mAdapter.getItens()){
            if(item.getGroup().equals(ItemOption.GROUP_SECTIONS) && item.isChecked()){
                sectionsIds.add(item.getValue());
            }
        }
        mAnuncioConfig.setSectionsIds(sectionsIds);

        List<Integer> gendersIds = new ArrayList<>();
        for (ItemOption item : mAdapter.getItens()){
            if(item.getGroup().equals(ItemOption.GROUP_GENDERS) && item.isChecked()){
                gendersIds.add(item.getValue());
            }
        }
        mAnuncioConfig.setGendersIds(gendersIds);

        List<Integer> saleTypesIds = new ArrayList<>();
        for (ItemOption item : mAdapter.getItens()){
            if(item.getGroup().equals(ItemOption.GROUP_SALE_TYPES) && item.isChecked()){
                saleTypesIds.add(item.getValue());
            }
        }
        mAnuncioConfig.setSaleTypesIds(saleTypesIds);

        List<Integer> tagIds = new ArrayList<>();
        List<Integer> ticketTypeIds = new ArrayList<>();
        for (ItemOption item : mAdapter.getItens()){
            if(item.getType() == ItemOption.TAG_TYPE && item.isChecked()){
                tagIds.add(item.getValue());
                // Ticket types are derived from the checked tags without duplicates. Tags 7 and 8
                // under ticket type 3 give tagsIds [7, 8] and ticketTypesIds [3], and a ticket
                // type with no checked tag is left out.
                if(!ticketTypeIds.contains(item.getGroupValue())){
                    ticketTypeIds.add(item.getGroupValue());
                }
            }
        }
        mAnuncioConfig.setTagsIds(tagIds);
        mAnuncioConfig.setTicketTypesIds(ticketTypeIds);

        try {
            SQLiteDatabase database = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            AnuncioConfigDAO anuncioConfigDAO = new AnuncioConfigDAO(database);
            // The freshly built config for this advertisement id is saved inside its own open and
            // close pair.
            anuncioConfigDAO.save(mAnuncioConfig);
        } finally{
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }
    }
}
