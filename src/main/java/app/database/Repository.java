/*
 * Wraps ORMLite Dao calls for one entity class: reads, counts, saves, deletes and filtered queries
 * built from parallel arrays of fields, values and comparisons. Each Dao overload holds the logic,
 * and each Context overload first resolves the Dao through getDao or getOrCreateDao, which cache
 * it in one shared field. Column references may be names or reflected Fields, and columnName turns
 * either into the column string used in queries.
 */
package app.database;

import android.content.Context;

import app.util.DatabaseManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Generic repository in which each Context overload resolves the Dao and delegates to the Dao
 * overload. update(Context), save(Context) and delete(Context) cast this to T, so they work only
 * when a subclass is its own entity type, e.g. class Item extends Repository<Item>.
 */
public class Repository<T> implements Serializable
{
    /**
     * Entity class handed to DatabaseManager when the Dao is first resolved.
     */
    private Class<T> genericType = null;
    /**
     * Shared by getDao and getOrCreateDao, so whichever runs first decides the Dao every later
     * call uses; transient, so a deserialized instance resolves it again.
     */
    private transient Dao<T, Integer> myDao = null;

    /**
     * OREQUALS tests like EQUALS and ORNOTEQUALS like NOTEQUALS; only NOTEQUALS joins the next
     * condition with AND, every other value, and a null comparison, with OR.
     */
    public enum Comparison
    {
        EQUALS, NOTEQUALS, OREQUALS, ORNOTEQUALS
    }

    public Repository(Class<T> genericType)
    {
        this.genericType = genericType;
    }

    /**
     * Retorna uma lista de um determinado campo com um valor especifico
     */
    public List<T> queryForColumn(Dao<T, Integer> dao, Object field, Object value) throws SQLException
    {
        return dao.queryForEq(columnName(field), value);
    }

    public List<T> queryWithArgs(final Context context, final Object[] fields, Object[] value, Object[] byFields, Comparison[] comparison) throws SQLException {
        return buildQuery(getDao(context), fields, value, byFields, comparison, false);
    }

    public List<T> buildQuery(final Dao<T, Integer> dao, final Object[] fields, Object[] value, Object[] byFields, Comparison[] comparison, boolean isArgs) throws SQLException
    {
        // Mismatched field and value arrays yield null rather than an exception.
        if (fields.length != value.length) {
            return null;
        }
        Comparison comp = null;
        // Each entry of byFields adds an ascending ORDER BY, in array order, before any filter is
        // added.
        QueryBuilder<T, Integer> builder = dao.queryBuilder();
        Where or = null;

        //Adicionando ordenacao
        for (int i = 0; i< byFields.length; i++)
            builder.orderBy(columnName(byFields[i]), true);

        // With an empty fields array no WHERE is opened, so the query returns every row, ordered
        // by byFields.
        for (int i = 0; i < fields.length; i++) {

            if (or == null) {
                or = builder.where();
            }

            // Sem comparacao para este indice, mantem a anterior
            if (comparison.length > i) {
                // A comparison array shorter than fields carries its last entry forward; with an
                // empty array comp stays null and every field is tested for equality.
                comp = comparison[i];
            }

            if (comp != null) {
                if (comp.equals(Comparison.EQUALS) || comp.equals(Comparison.OREQUALS)) {
                    or.eq(columnName(fields[i]), value[i]);
                } else {
                    or.ne(columnName(fields[i]), value[i]);
                }
            } else {
                or.eq(columnName(fields[i]), value[i]);
            }

            // The join after each condition follows that condition's comparison; e.g. fields
            // {a,b,c} with comparison {EQUALS, NOTEQUALS} give a=v0, then OR b<>v1, then AND
            // c<>v2, since NOTEQUALS carries to c.
            if (i < fields.length - 1) {
                if (comp != null && comp.equals(Comparison.NOTEQUALS)) {
                    or.and();
                } else {
                    or.or();
                }
            }
        }

        return builder.query();
    }

    /**
     * Retorna a linha de acordo com seu id
     */
    public T queryForId(Context context, int id) throws SQLException {
        return queryForId(getDao(context), id);
    }

    public T queryForId(Dao<T, Integer> dao, int id) throws SQLException
    {
        return dao.queryForId(id);
    }

    /**
     * Retorna o primeiro dado da tabela
     */
    public T queryFirst(Context context) throws SQLException
    {
        return queryFirst(getDao(context));
    }

    public T queryFirst(Dao<T, Integer> dao) throws SQLException
    {
        List<T> list = null;
        T obj = null;
        QueryBuilder<T, Integer> builder = dao.queryBuilder();
        // Takes the row with the smallest _id, so the table needs a column named _id; an empty
        // table yields null.
        builder.limit(1l);
        builder.orderBy("_id", true);
        list = dao.query(builder.prepare());
        if (list != null && list.size() > 0) {
            obj = list.get(0);
        }
        return obj;
    }

    /**
     * Duas formas:
     * Informando a tabela e o nome do campo -- this.getClass().getDeclaredField("nomeCampo")
     * Informando diretamente o nome do campo -- Nome;
     */
    public String columnName(Object fName) throws SQLException
    {
        String field = null;

        // Types are matched by simple name: a String is used unchanged, a Field is resolved below,
        // and anything else throws SQLException.
        if (fName.getClass().getSimpleName().equals(String.class.getSimpleName()))
        {
            field = (String) fName;
        }
        else if (fName.getClass().getSimpleName().equals(Field.class.getSimpleName()))
        {
            if (((Field) fName).isAnnotationPresent(DatabaseField.class))
            {
                // An annotated Field uses its annotation's columnName, trimmed, unless that is the
                // empty literal, in which case the Java field name is used.
                field = (((Field) fName).getAnnotation(DatabaseField.class).columnName() != "") ? ((Field) fName).getAnnotation(DatabaseField.class).columnName().trim() : ((Field) fName).getName();
            }
            else
            {
                field = ((Field) fName).getName();
            }
        }
        else
        {
            throw new SQLException("Classe errada, somente Fields ou String");
        }
        return field;
    }

    /**
     * Retorna o Dao
     */
    public Dao<T, Integer> getDao(Context context) throws SQLException
    {
        if (myDao == null)
        {
            myDao = DatabaseManager.getDao(context, this.genericType);
        }
        return myDao;
    }

    /**
     * Retorna o Dao criando se nao existir
     */
    public Dao<T, Integer> getOrCreateDao(Context context) throws SQLException
    {
        if (myDao == null)
        {
            myDao = DatabaseManager.getOrCreateDao(context,this.genericType);
        }
        return myDao;
    }


    /**
     * Atualiza este objeto
     */
    public int update(final Context context) throws SQLException
    {
        // Unchecked cast: valid only when this object is itself an instance of T.
        return  update(getOrCreateDao(context), (T) this);
    }

    /**
     * Atualiza o item passado
     */
    public int update(final Dao<T, Integer> dao, final T objectToUpdate) throws SQLException
    {
        return dao.update(objectToUpdate);
    }

    /**
     * Retorna o total de registros da tabela
     */
    public int count(final Context context) throws SQLException
    {
        Dao<T, Integer> dao  = getDao(context);
        return count(dao);
    }

    /**
     * Retorna o total de registros da tabela
     */
    public int count(final Dao<T, Integer> dao) throws SQLException
    {
        // countOf returns a long, which is narrowed to int here.
        return (int) dao.countOf();
    }

    public int saveAll(Context context, List<T> lista) throws SQLException {
        return saveAll(getDao(context), lista);
    }

    /**
     * Salva ou atualiza os itens passados
     */
    public int saveAll(final Dao<T, Integer> dao, final List<T> lista) throws SQLException {
        // A one-element array lets the anonymous Callable increment a counter that the enclosing
        // method reads after the transaction.
        final int[] counter = {0};

        // All saves share one transaction: if any save throws, ORMLite rolls it back and the
        // exception propagates, so no count is returned; the count is items processed, not rows
        // changed.
        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                for (T t : lista) {
                    save(dao, t);
                    counter[0]++;
                }
                return counter[0];
            }
        });

        return counter[0];
    }

    public boolean save(Context context) throws SQLException
    {
        return save(getOrCreateDao(context), (T) this);
    }

    public boolean save(final Dao<T, Integer> dao, final T object) throws SQLException
    {
       // createOrUpdate inserts when no row has the object's id and updates otherwise; true when
       // at least one row changed.
       return dao.createOrUpdate(object).getNumLinesChanged() > 0;
    }

    public boolean delete(Context context) throws SQLException
    {
        Dao<T, Integer> dao = getOrCreateDao(context);
        return delete(dao, (T) this);
    }

    public boolean delete(Dao<T, Integer> dao, T object) throws SQLException
    {
        // Any non-negative count, including zero when no row matched, gives true; only an
        // exception signals failure.
        return dao.delete(object) >= 0;
    }

    public boolean deleteAll(Context context) throws SQLException {
        Dao<T, Integer> dao = getOrCreateDao(context);
        return deleteAll(dao);
    }

    // Remove todas as linhas da tabela
    public boolean deleteAll(Dao<T, Integer> dao) throws SQLException
    {
        // Same rule as delete: true for any non-negative count, even on an empty table.
        return dao.deleteBuilder().delete() >= 0;
    }

    public int deleteWhere(Context context, final Object[] fields, final Object[] values, final Comparison[] comparison) throws SQLException
    {
        return deleteWhere(getDao(context), fields, values, comparison);
    }

    // Remove as linhas que atendem aos filtros e retorna o total removido
    public int deleteWhere(Dao<T, Integer> dao, final Object[] fields, final Object[] values, final Comparison[] comparison) throws SQLException
    {
        // Mismatched arrays delete nothing and return 0.
        if (fields.length != values.length)
        {
            return 0;
        }
        Comparison comp = null;
        DeleteBuilder<T, Integer> builder = dao.deleteBuilder();
        Where<T, Integer> or = null;
        // Filters are built as in buildQuery; with an empty fields array no WHERE is set, so the
        // prepared delete removes every row.
        for (int i = 0; i < fields.length; i++)
        {

            if (or == null)
            {
                or = builder.where();
            }

            // Sem comparacao para este indice, mantem a anterior
            if (comparison.length > i)
            {
                comp = comparison[i];
            }

            if (comp != null)
            {
                if (comp.equals(Comparison.EQUALS) || comp.equals(Comparison.OREQUALS))
                {
                    or.eq(columnName(fields[i]), values[i]);
                }
                else
                {
                    or.ne(columnName(fields[i]), values[i]);
                }
            }
            else
            {
                or.eq(columnName(fields[i]), values[i]);
            }

            if (i < fields.length - 1)
            {
                if (comp != null && comp.equals(Comparison.NOTEQUALS))
                {
                    or.and();
                }
                else
                {
                    or.or();
                }
            }
        }

        // Returns the number of rows the prepared DELETE removed.
        return dao.delete(builder.prepare());
    }

    /**
     * Retorna todas consultas da tabela
     */
    public List<T> queryAll(Context context) throws SQLException
    {
        return queryAll(getDao(context));
    }

    public List<T> queryAll(Dao<T, Integer> dao) throws SQLException
    {
           return dao.queryForAll();
    }

    public List<T> queryForColumn(Context context, Object field, Object value) throws SQLException {
        return queryForColumn(getDao(context), field, value);
    }


}
