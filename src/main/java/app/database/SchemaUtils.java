package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SchemaUtils
{
    /**
     * Metodo que verifica se existe coluna na tabela se nao existir sera acrescentado
     */
    public static <T> void addMissingColumns(SQLiteDatabase db, Class<T> table, ConnectionSource connectionSource) {
        // Only fields declared on this class itself are examined; inherited fields are not.
        Field[] fields = table.getDeclaredFields();

        String tableName = (table.getAnnotation(DatabaseTable.class) != null) ? table.getAnnotation(DatabaseTable.class).tableName() : "";
        //Verificação da anotação
        tableName = (tableName.equals("")) ? table.getSimpleName() : tableName;

        String colName;
        List<String> columnNames = getColumnNames(db, tableName);

        for (Field fld : fields) {
            if (fld.isAnnotationPresent(DatabaseField.class)) {
                colName = fld.getAnnotation(DatabaseField.class).columnName();
                colName = (colName.equals("")) ? fld.getName() : colName;

                if (!columnNames.contains(colName)) {
                    // Size and scale are always "0"; e.g. a field Double preco with no dataType
                    // becomes ALTER TABLE ... ADD COLUMN preco NUMERIC(0,0) DEFAULT 0;.
                    addColumn(db, tableName, colName, getSqlType(fld), "0", "0");
                }
            }
        }
    }

    public static void addColumn(SQLiteDatabase db, String tableName, String colName, String sqlType, String size, String scale) {
        // Maps Java simple type names or ORMLite DataType names to SQLite types; an unmatched
        // name, such as Boolean, is written into the statement unchanged.
        if (sqlType.equals(java.util.Date.class.getSimpleName())
                || sqlType.equals(DataType.DATE.name())) {
            sqlType = "DATE";
        } else if (sqlType.equals(Double.class.getSimpleName())
                || sqlType.equals(double.class.getSimpleName())
                || sqlType.equals(DataType.DOUBLE.name())) {
            sqlType = "NUMERIC(" + size + "," + scale + ") DEFAULT 0";
        } else if (sqlType.equals(Integer.class.getSimpleName())
                || sqlType.equals(int.class.getSimpleName())
                || sqlType.equals(Long.class.getSimpleName())
                || sqlType.equals(long.class.getSimpleName())
                || sqlType.equals(DataType.INTEGER.name())) {
            sqlType = "INTEGER DEFAULT 0";
        } else if (sqlType.equals(String.class.getSimpleName())
                || sqlType.equals(DataType.STRING.name())) {
            sqlType = "TEXT";
        } else if (sqlType.equals("C")) {
            // A size of 3 or less gives CHAR(size), more gives VARCHAR(size); a non-numeric size
            // throws NumberFormatException.
            sqlType = (Integer.parseInt(size) <= 3) ? "CHAR(" + size + ")" : "VARCHAR(" + size + ")";
        }

        String SQL_ADD_COLUMN = "ALTER TABLE " + tableName + " ADD COLUMN " + colName + " " + sqlType + ";";

        db.execSQL(SQL_ADD_COLUMN);
    }

    public static void createTable(ConnectionSource connectionSource, Class<?> myClass) throws SQLException {
        // Does nothing when the table already exists.
        TableUtils.createTableIfNotExists(connectionSource, myClass);
    }

    public static List<String> getColumnNames(SQLiteDatabase db, String tableName) {
        List<String> columnNames = new ArrayList<String>();
        Cursor cursor = null;

        try {
            // Each result row describes one column; an unknown table yields no rows and so an
            // empty list.
            cursor = db.rawQuery("pragma table_info(" + tableName + ");", null);
            int columnName = 0;

            if (cursor.moveToFirst()) {
                columnName = cursor.getColumnIndex("name");
                do {
                    columnNames.add(cursor.getString(columnName));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Errors are printed and the names read so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return columnNames;
    }

    public static List<String> getTableNames(SQLiteDatabase db) {
        List<String> tableNames = new ArrayList<String>();
        Cursor cursor = null;

        try {
            // Lists every entry of type table, sorted by name, in the case SQLite stores.
            cursor = db.rawQuery("select name from sqlite_master where type = 'table' order by name", null);

            if (cursor.moveToFirst()) {
                do {
                    tableNames.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tableNames;
    }

    private static String getSqlType(Field fld) {
        String sType = fld.getAnnotation(DatabaseField.class).dataType().name();
        // dataType defaults to UNKNOWN, so unless one is set the field's Java simple type name is
        // returned.
        return (sType.equals("") || sType.equals("UNKNOWN")) ? fld.getType().getSimpleName() : sType;
    }
}
