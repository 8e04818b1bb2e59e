package app.util;

import android.content.Context;

import app.database.DatabaseHelper;

import com.ellaren.model.Camera2;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.NotificationHistory;
import com.ellaren.model.SessionEntity;
import com.ellaren.model.User2;
import com.ellaren.model.Video;
import com.ellaren.model.VideoCamera;
import com.ellaren.model.Whitelabel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the app's single ORMLite open helper and hands out the Daos of the stored entities.
 */
public class DatabaseManager {

    public static final String DATABASE_NAME = "ellaren.db";
    public static final int DATABASE_VERSION = 1;

    private static DatabaseHelper helper;
    private static Context helperContext;

    /** Opens the application's database, creating or updating its tables on first use. */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new DatabaseHelper(helperContext, DATABASE_NAME, DATABASE_VERSION);
            helper.getWritableDatabase();
        }
        return helper;
    }

    /** The entity classes that have a table. */
    public static List<Class<?>> getEntityClasses() {
        return new ArrayList<Class<?>>(Arrays.<Class<?>>asList(
                SessionEntity.class, User2.class, Whitelabel.class, Camera2.class, Video.class,
                VideoCamera.class, ChatGroup.class, NotificationHistory.class));
    }

    /** Reads the table configuration of every entity class once, so the Daos reuse it. */
    public static void loadConfiguration(ConnectionSource connectionSource) {
        List<DatabaseTableConfig<?>> configs = new ArrayList<DatabaseTableConfig<?>>();
        for (Class<?> cls : getEntityClasses()) {
            try {
                configs.add(DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), cls));
            } catch (SQLException ex) {
                AppLog.error("Configuracao invalida de " + cls.getSimpleName() + ": " + ex.getMessage());
            }
        }
        DaoManager.addCachedDatabaseConfigs(configs);
    }

    public static <T> Dao<T, Integer> getDao(Context context, Class<T> cls) throws SQLException {
        return getHelper(context).getDao(cls);
    }

    /** Like getDao, but first creates the entity's table when it is missing. */
    public static <T> Dao<T, Integer> getOrCreateDao(Context context, Class<T> cls) throws SQLException {
        DatabaseHelper databaseHelper = getHelper(context);
        TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), cls);
        return databaseHelper.getDao(cls);
    }
}
