/*
 * Keeps the local SQLite database for the check-in app: its schema, its version upgrades and a
 * shared, reference-counted connection. Callers get the single helper from getInstance and pair
 * each openDatabase with a closeDatabase, so the connection stays open while any caller still
 * holds it. The Android framework calls onConfigure, then onCreate or onUpgrade, when
 * getWritableDatabase first opens the file. truncateAllTables uses the same open and close pair to
 * empty the data tables and re-seed placeholder rows in one transaction.
 */
package br.com.lansatix.controlador.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.lansatix.controlador.database.dao.GeneroDAO;
import br.com.lansatix.controlador.database.dao.TipoVendaDAO;

import io.swagger.client.model.Genero;
import io.swagger.client.model.TipoVenda;

import java.util.concurrent.atomic.AtomicInteger;

public class LansatixCheckinDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the framework call onUpgrade, or onDowngrade, with the version
	 * stored in the file as oldVersion.
	 */
	private static final int DATABASE_VERSION = 23;
	private static final String DATABASE_NAME = "controlador_v3.db";
	private SQLiteDatabase mDatabase;
	/**
	 * Counts callers that have opened the connection but not yet closed it; openDatabase and
	 * closeDatabase are synchronized, so the count and mDatabase change together.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	private static LansatixCheckinDbHelper instance;

	private static String[] SQL_DROP_TABLES = { 
		"DROP TABLE IF EXISTS \"leitura\";",
		"DROP TABLE IF EXISTS \"ingresso\";",
		"DROP TABLE IF EXISTS \"tipo_opcao\";",
		"DROP TABLE IF EXISTS \"genero\";",
		"DROP TABLE IF EXISTS \"sessao\";",
		"DROP TABLE IF EXISTS \"tipo_venda\";",
		"DROP TABLE IF EXISTS \"anuncio_config\";",
		"DROP TABLE IF EXISTS \"anuncio\";",
		"DROP TABLE IF EXISTS \"cliente\";",
		"DROP TABLE IF EXISTS \"tag_leitura\";",
		"DROP TABLE IF EXISTS \"motivo_cancelamento\";"
	};


	/**
	 * Child tables come before the tables they reference, such as leitura before tag_leitura and
	 * ingresso before sessao, so each DELETE passes the foreign key checks that onConfigure turns
	 * on.
	 */
	private static String[] SQL_TRUNCATE_TABLES = { 
		"DELETE FROM leitura;",
		"DELETE FROM tag_leitura;",
		"DELETE FROM ingresso;",
		"DELETE FROM tipo_opcao;",
		"DELETE FROM sessao;",
		"DELETE FROM tipo_venda;",
		"DELETE FROM genero;",
		"DELETE FROM anuncio_config;",
		"DELETE FROM motivo_cancelamento;",
		"DELETE FROM anuncio;",
	};
	
	/**
	 * The ON CONFLICT REPLACE clauses make an insert with an existing key replace the stored row
	 * instead of failing. In ingresso, a second ticket with the same anuncio_id and segredo
	 * replaces the first one, even if its id differs.
	 */
	private static String[] SQL_CREATE = { 
		"CREATE TABLE \"motivo_cancelamento\"(" +
			"  \"id\"         INTEGER NOT NULL UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
			"  \"titulo\"  VARCHAR," +
			"  \"created_at\" DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"updated_at\" DATETIME DEFAULT (Datetime('now','localtime')));",

			"CREATE TABLE \"genero\"(" +
					"  \"id\"         INTEGER NOT NULL UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
					"  \"descricao\"  VARCHAR," +
					"  \"created_at\" DATETIME DEFAULT (Datetime('now','localtime'))," +
					"  \"updated_at\" DATETIME DEFAULT (Datetime('now','localtime')));",

			
			"CREATE TABLE \"anuncio\"(" +
			"  \"id\"                   INTEGER UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
			"  \"nome\"                 VARCHAR," +
			"  \"sync_token\"           VARCHAR," +
			"  \"data\"                 DATETIME," +
			"  \"foto_url\"             TEXT," +
			"  \"data_ultima_sincronizacao\" VARCHAR," +
			"  \"sync_inicial_done\"        BOOLEAN DEFAULT(0)," +
			"  \"locked\"        BOOLEAN DEFAULT(0)," +
			"  \"senha_setup\"          VARCHAR," +
			"  \"created_at\"           DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"updated_at\");",


			"CREATE TABLE \"ingresso\"(" +
			"  \"id\"               INTEGER NOT NULL UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
			"  \"numero\"           INTEGER," +
			"  \"segredo\"          VARCHAR," +
			"  \"assento\"          VARCHAR," +
			"  \"descricao\"        VARCHAR," +
			"  \"dados_utilizador\" VARCHAR," +
			"  \"status\"           INTEGER NOT NULL," +
			"  \"utilizado\"        BOOLEAN NOT NULL," +
			"  \"formato\"          INTEGER DEFAULT(0) NOT NULL," +
			"  \"anuncio_id\"       INTEGER NOT NULL," +
			"  \"sessao_id\"        INTEGER NOT NULL," +
			"  \"tipo_opcao_id\"    INTEGER NOT NULL," +
			"  \"tipo_venda_id\"    INTEGER," +
			"  \"genero_id\"        INTEGER," +
			"  \"motivo_cancelamento_id\" INTEGER," +
			"  \"observacao_cancelamento\" VARCHAR," +
			"  \"utilizado_at\"     DATETIME," +
			"  \"a_venda_lido\"    BOOLEAN DEFAULT(0)," +
			"  \"nominal\"          BOOLEAN DEFAULT(0)," +
			"  \"bloqueado\"          BOOLEAN DEFAULT(0)," +
			"  \"motivo_bloqueio\"       VARCHAR," +
			"  \"cliente\"       VARCHAR," +
			"  \"ultima_tag_leitura_id\" INTEGER," +
			"  \"ultima_tag_leitura_at\" DATETIME," +
			"  \"created_at\"       DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"updated_at\"       DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  FOREIGN KEY (anuncio_id) REFERENCES anuncio(id)," +
			"  FOREIGN KEY (sessao_id) REFERENCES sessao(id)," +
			"  FOREIGN KEY (tipo_opcao_id) REFERENCES tipo_opcao(id)," +
			"  FOREIGN KEY (genero_id) REFERENCES genero(id)," +
			"  FOREIGN KEY (motivo_cancelamento_id) REFERENCES motivo_cancelamento(id)," +
			"  FOREIGN KEY (tipo_venda_id) REFERENCES tipo_venda(id)," +
			"  CONSTRAINT c_segredo_anuncio UNIQUE (anuncio_id, segredo) ON CONFLICT REPLACE);",


			"CREATE TABLE \"sessao\"(" +
			"  \"id\"         INTEGER NOT NULL UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
			"  \"descricao\"  VARCHAR," +
			"  \"anuncio_id\" INTEGER NOT NULL," +
			"  \"created_at\" DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"updated_at\" DATETIME DEFAULT (Datetime('now','localtime'))," +
			"   FOREIGN KEY (anuncio_id) REFERENCES anuncio(id));",

			"CREATE TABLE \"tipo_opcao\"(" +
			"  \"id\"         INTEGER NOT NULL UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
			"  \"descricao\"  VARCHAR," +
			"  \"anuncio_id\" INTEGER NOT NULL," +
			"  \"created_at\" DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"updated_at\" DATETIME DEFAULT (Datetime('now','localtime'))," +
			"FOREIGN KEY (anuncio_id) REFERENCES anuncio(id));",

			"CREATE TABLE \"tipo_venda\"(" +
			"  \"id\"         INTEGER NOT NULL UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
			"  \"descricao\"  VARCHAR ," +
			"  \"created_at\" DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"updated_at\" DATETIME DEFAULT (Datetime('now','localtime')));",



			"CREATE TABLE \"anuncio_config\"(" +
			"  \"anuncio_id\"         INTEGER NOT NULL UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
			"  \"json\"  TEXT);",

			"CREATE TABLE \"tag_leitura\"(" +
			"  \"id\"         INTEGER NOT NULL UNIQUE PRIMARY KEY ON CONFLICT REPLACE," +
			"  \"nome\"  VARCHAR ," +
			"  \"max_leituras\" INTEGER NOT NULL," +
			"  \"multiplas_leituras\"        BOOLEAN NOT NULL," +
			"  \"marcar_utilizado\"        BOOLEAN NOT NULL," +
			"  \"tipo_opcao_id\" INTEGER NOT NULL," +
			"  \"tag_leitura_requerida_id\" INTEGER," +
			"  \"tag_leitura_requerida_regra\" INTEGER," +
			"  \"created_at\" DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"updated_at\" DATETIME DEFAULT (Datetime('now','localtime')));",

			"CREATE TABLE \"leitura\"(" +
			"  \"uuid\"             VARCHAR NOT NULL UNIQUE ON CONFLICT REPLACE," +
			"  \"device_id\"  VARCHAR ," +
				"  \"apelido_leitor\"  VARCHAR ," +
				"  \"ingresso_id\"      INTEGER NOT NULL," +
			"  \"tag_leitura_id\"   INTEGER NOT NULL," +
			"  \"created_at\"       DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"updated_at\"       DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"realizada_at\"     DATETIME DEFAULT (Datetime('now','localtime'))," +
			"  \"sincronizada\"     BOOLEAN DEFAULT(0)," +
			"   FOREIGN KEY (tag_leitura_id) REFERENCES tag_leitura(id));",
			
			"CREATE INDEX ingresso_search_idx ON ingresso (anuncio_id, numero COLLATE NOCASE, dados_utilizador COLLATE NOCASE, segredo COLLATE NOCASE);",
			"CREATE INDEX ingresso_leitura_idx ON ingresso (anuncio_id, segredo);",
	};

	private static String[] UpgradeToVersion18 = {                                                                                                                                     
	       "ALTER TABLE tag_leitura ADD tag_leitura_requerida_id INTEGER;",
	       };                                       
	
	private static String[] UpgradeToVersion19 = {
			"ALTER TABLE ingresso ADD a_venda_lido BOOLEAN DEFAULT(0);"
	};
	
	private static String[] UpgradeToVersion20 = {
		"ALTER TABLE ingresso ADD bloqueado BOOLEAN DEFAULT(0);",
		"ALTER TABLE ingresso ADD motivo_bloqueio VARCHAR;",
	};
	
	private static String[] UpgradeToVersion21 = {
		"ALTER TABLE tag_leitura ADD tag_leitura_requerida_regra INTEGER;",
		"ALTER TABLE ingresso ADD ultima_tag_leitura_id INTEGER;",
		"ALTER TABLE ingresso ADD ultima_tag_leitura_at DATETIME;",
	};

	private static String[] UpgradeToVersion23 = {
			"ALTER TABLE leitura ADD apelido_leitor VARCHAR;"
	};


	public LansatixCheckinDbHelper(Context context) {
		// The custom cursor factory makes every query cursor from this helper go through
		// LansatixCursorFactory.newCursor, which logs the SQL.
		super(context, DATABASE_NAME, new LansatixCursorFactory(), DATABASE_VERSION);
	}

	/**
	 * mDatabase is set only by openDatabase, so it must have been called at least once before this
	 * method.
	 */
	public void deleteDatabase(Context context) {
		mDatabase.close();
		context.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * Lazily builds one helper for the process; later calls ignore their context argument and
	 * return the helper made with the first caller's context.
	 */
	public static synchronized LansatixCheckinDbHelper getInstance(Context context) {
		if(instance == null)
			instance = new LansatixCheckinDbHelper(context);

		return instance;
	}

	public static void truncateAllTables(Context context) {

		try {

			// This open is balanced by the closeDatabase in the outer finally, so the shared
			// counter drops back even when the work fails.
			SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(context).openDatabase();

			try {
				
				db.beginTransaction();
				
				// If any DELETE or save throws SQLiteException, setTransactionSuccessful is
				// skipped and endTransaction rolls everything back, leaving the tables as they
				// were.
				for (String item : SQL_TRUNCATE_TABLES) {
					db.execSQL(item);				
				}

				// After truncation, genero and tipo_venda get a placeholder row with id 0 and
				// description "Indefinido", inside the same transaction as the deletes.
				GeneroDAO generoDAO = new GeneroDAO(db);
				Genero genero = new Genero();
				genero.setId(0);
				genero.setDescricao("Indefinido");
				generoDAO.save(genero);

				TipoVendaDAO tipoVendaDAO = new TipoVendaDAO(db);
				TipoVenda tipoVenda = new TipoVenda();
				tipoVenda.setId(0);
				tipoVenda.setDescricao("Indefinido");
				tipoVendaDAO.save(tipoVenda);
				
				db.setTransactionSuccessful();
				
			} catch (SQLiteException e) {
				e.fillInStackTrace();
			} finally {
				db.endTransaction();	
			}

		} finally {
			LansatixCheckinDbHelper.getInstance(context).closeDatabase();
		}
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs every CREATE TABLE and CREATE INDEX statement in array order on a new file; foreign
		// keys are already on because onConfigure runs first.
		for (String item : SQL_CREATE) {
			db.execSQL(item);				
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Files older than version 22 are rebuilt from scratch: every table is dropped and the
		// current schema is created, so local data is lost. For example, oldVersion 20 goes
		// through drop and create, and the new schema already has apelido_leitor.
		if (oldVersion < 22) {
			for (String item : SQL_DROP_TABLES) {
				db.execSQL(item);				
			}
			for (String item : SQL_CREATE) {
				db.execSQL(item);				
			}
		}
		
		// A version 22 file keeps its data and only gets the apelido_leitor column on leitura.
		if  (oldVersion == 22){
			for (String item : UpgradeToVersion23) {
				db.execSQL(item);
			}
		}

	}

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Downgrades reuse the upgrade logic, which branches only on oldVersion.
        onUpgrade( db, oldVersion, newVersion );
    }
    
    @Override
    public void onConfigure(SQLiteDatabase db) {
    	// The framework calls this on each connection before onCreate or onUpgrade, so the FOREIGN
    	// KEY clauses in the schema are enforced.
    	db.setForeignKeyConstraintsEnabled(true);
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the caller that takes the count from 0 to 1 opens the file; later callers share the
        // same instance. For example, two open calls leave the count at 2 and the same connection
        // in use.
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            if( mDatabase == null || !mDatabase.isOpen() ) mDatabase = this.getWritableDatabase();
        }
        Log.v("openDataBase",String.valueOf(mOpenCounter.get()));
		return mDatabase;
    }

    public synchronized void closeDatabase() {
        // The connection closes only when the last holder releases it. With the count at 2, the
        // first close leaves it at 1 and open, and the second brings it to 0 and closes it. An
        // extra close call pushes the count below zero.
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            Log.v("closeDatabase", "FECHOU!!!");
            mDatabase.close();
        }
        
        Log.v("closeDatabase",String.valueOf(mOpenCounter.get()));
    }

}
