/*
 * Creates and evolves the SQLite schema for the entity classes that DatabaseManager lists, running
 * one routine for create, upgrade and downgrade. The routine asks DatabaseManager to load its
 * configuration, reads the table names SQLite already holds, then for each entity either creates
 * its table or adds the columns it lacks through SchemaUtils. Version numbers are not consulted,
 * so the entity classes alone drive the schema.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppLog;
import app.util.DatabaseManager;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    private void setupTables(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            AppLog.info("Carregando configuracoes do banco");
            DatabaseManager.loadConfiguration(connectionSource);

            createMissingTables(db, connectionSource);
        } catch (Exception ex) {
            AppLog.error("Erro ao executar processo: \n" + ex.getMessage());
        }
    }

    private void createMissingTables(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
        //Lista de classes existentes
        List<Class<?>> myClasses = DatabaseManager.getEntityClasses();
        //Lista de tabelas no banco
        List<String> tableNames = SchemaUtils.getTableNames(db);

        String tableName = null;
        AppLog.info("Iniciando verificacao de tabelas existentes");

        for (Class<?> cls : myClasses) {
            // Entities without the DatabaseTable annotation get an empty name here, so only their
            // lower-cased class name can match.
            tableName = (cls.isAnnotationPresent(DatabaseTable.class)) ? cls.getAnnotation(DatabaseTable.class).tableName() : "";

            // A table counts as existing if SQLite lists the lower-cased class name or the
            // lower-cased annotated name; e.g. class Cliente annotated tableName "clientes"
            // matches "cliente" or "clientes".
            if (!tableNames.contains(cls.getSimpleName().toLowerCase()) && !tableNames.contains(tableName.toLowerCase())) {
                AppLog.info("Criacao da tabela " + tableName);
                SchemaUtils.createTable(connectionSource, cls);

            } else {
                AppLog.info("Alteracao da tabela " + tableName);
                SchemaUtils.addMissingColumns(db, cls, connectionSource);
            }
        }
    }

    /**
     * Metodo chamado quando eh a primeira criacao do banco
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        AppLog.info("Criação de banco");
        setupTables(sqLiteDatabase, connectionSource);
    }

    /**
     * Metodo chamado quando houver a necessidade de atualizar algo do banco
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        AppLog.info("Atualização de banco");
        setupTables(sqLiteDatabase, connectionSource);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info("Descrescimo de banco");
        // Downgrade receives no ConnectionSource, so the helper's inherited connectionSource field
        // is used.
        setupTables(db, connectionSource);
    }
}
