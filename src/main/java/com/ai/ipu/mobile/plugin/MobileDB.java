/*
 * Exposes delete, insert, select and update on one table, plus raw SQL, to script callers, each as
 * a typed method returning a string and a JSONArray overload that reads positional arguments and
 * passes that string to callback. Conditions and SQL are uppercased, then each :V<name>
 * placeholder is replaced by the quoted value of the matching key from a JSON parameter object. If
 * a ? still remains, the same object also supplies bind arguments. Each typed method reports YES,
 * NO or the result set's text, and closes the DAO's name through DBHelper in finally.
 */
package com.ai.ipu.mobile.plugin;

import com.ai.ipu.mobile.common.db.BasicDao;
import com.ai.ipu.mobile.common.db.DBHelper;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;

import org.json.JSONArray;

import java.util.regex.Matcher;

public class MobileDB extends Plugin {

    public MobileDB(IIpuMobile context) {
        super(context);
    }

    /**
     * Quotes a value for placeholder substitution by doubling single quotes and wrapping the
     * result in quotes, so O'Brien becomes 'O''Brien'. quoteReplacement then escapes backslashes
     * and dollar signs so that replaceAll inserts the text verbatim. A null value becomes 'null'
     * through String.valueOf.
     */
    private static String toSqlLiteral(String value) {
        return Matcher.quoteReplacement("'" + String.valueOf(value).replace("'", "''") + "'");
    }

    public String delete(String p_tableName, String p_tabId, String condition, String cvData) throws Exception {
        if (isNull(p_tableName) || isNull(p_tabId)) {
            IpuMobileUtility.error("参数为空异常!");
        }
        IData cvData2 = new DataMap();
        if (!isNull(cvData))
            cvData2 = new DataMap(cvData);
        if (!isNull(condition)) {
            // Uppercasing before substitution lets :vid match key id; the values are inserted
            // afterwards and keep their case.
            condition = condition.toUpperCase();
            String[] names = cvData2.getNames();
            for (int i = 0; i < names.length; i++)
                condition = condition.replaceAll(":V" + names[i].toUpperCase(), toSqlLiteral(cvData2.getString(names[i])));
        }
        BasicDao dao = new BasicDao(context, p_tableName);
        try {
            // A ? left after substitution sends the cvData map as bind arguments; otherwise an
            // empty argument array is passed, and a blank condition becomes null.
            if (!isNull(condition) && condition.indexOf("?") != -1) {
                dao.delete(p_tabId, condition, cvData2);
            } else {
                dao.delete(p_tabId, isNull(condition) ? null : condition, new String[0]);
            }
            return "YES";
        } catch (Exception e) {
            e.printStackTrace();
            return "NO";
        } finally {
            // Runs on both the YES and NO paths, releasing the handle opened for this name.
            DBHelper.close(p_tableName);
        }
    }

    public void delete(JSONArray array) throws Exception {
        // Arguments are read by position; a missing index makes getString throw JSONException
        // before any database work.
        String res = delete(array.getString(0), array.getString(1), array.getString(2), array.getString(3));
        callback(res);
    }

    /**
     * Runs SQL on the DAO opened for p_db after placeholder substitution: SELECT returns the
     * result set's text, any other statement returns YES, and any failure returns NO.
     */
    public String execSQL(String p_db, String p_sql, String paramters, String limit, String offset) {
        if (isNull(p_db) || isNull(p_sql)) {
            IpuMobileUtility.error("参数为空异常!");
        }
        IData param = new DataMap();
        if (!isNull(paramters))
            param = new DataMap(paramters);
        String sql = p_sql.toUpperCase();
        String[] names = param.getNames();
        for (int i = 0; i < names.length; i++)
            sql = sql.replaceAll(":V" + names[i].toUpperCase(), toSqlLiteral(param.getString(names[i])));
        try {
            BasicDao dao = new BasicDao(context, p_db);
            // The test runs on uppercased text, so a lowercase select is still treated as a query.
            if (sql.trim().startsWith("SELECT")) {// 查询
                // OFFSET is appended only together with LIMIT; limit 10 and offset 20 give LIMIT
                // 10 OFFSET 20, and an offset alone is ignored.
                if (!isNull(limit)) {
                    sql += " LIMIT " + limit;
                    if (!isNull(offset)) {
                        sql += " OFFSET " + offset;
                    }
                }
                IDataset res = null;
                if (sql.indexOf("?") != -1) {
                    // DBHelper.parseCvCond turns the same parameter map into bind arguments for
                    // the remaining ? marks.
                    res = dao.select(sql, DBHelper.parseCvCond(param));
                } else {
                    res = dao.select(sql, null);
                }
                return res.toString();
            } else {
                dao.execSQL(sql);
                return "YES";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "NO";
        } finally {
            DBHelper.close(p_db);
        }
    }

    public void execSQL(JSONArray array) throws Exception {
        String res = execSQL(array.getString(0), array.getString(1), array.getString(2), array.getString(3), array.getString(4));
        callback(res);
    }

    public String insert(String p_tableName, String p_tabId, String insertData) throws Exception {
        if (isNull(p_tableName) || isNull(p_tabId) || isNull(insertData)) {
            IpuMobileUtility.error("参数为空异常!");
        }
        BasicDao dao = new BasicDao(context, p_tableName);
        try {
            // Any exception while building the row from insertData or inserting it yields NO.
            dao.insert(p_tabId, new DataMap(insertData));
            return "YES";
        } catch (Exception e) {
            e.printStackTrace();
            return "NO";
        } finally {
            DBHelper.close(p_tableName);
        }
    }

    public void insert(JSONArray array) throws Exception {
        String res = insert(array.getString(0), array.getString(1), array.getString(2));
        callback(res);
    }

    public String select(String p_tableName, String p_tabId, String column, String condition, String cvData, String rows, String offset) throws Exception {
        if (isNull(p_tableName) || isNull(p_tabId)) {
            IpuMobileUtility.error("参数为空异常!");
        }
        IData cvData2 = new DataMap();
        if (!isNull(cvData))
            cvData2 = new DataMap(cvData);
        String sql = new String();
        if (!isNull(condition)) {
            sql = condition.toUpperCase();
            String[] names = cvData2.getNames();
            for (int i = 0; i < names.length; i++)
                sql = sql.replaceAll(":V" + names[i].toUpperCase(), toSqlLiteral(cvData2.getString(names[i])));
        }
        String[] columns = new String[] {};
        if (!isNull(column)) {
            // column is expected in the form [A,B]: the first and last characters are stripped and
            // the rest is split on commas, so [] leaves columns empty.
            column = column.substring(1, column.length() - 1);
            if (!isNull(column))
                columns = column.split(",");
        }
        String linit = rows;
        if (!isNull(rows) && !isNull(offset)) {
            // rows [10] with offset [20] gives 20,10. Non-numeric content throws
            // NumberFormatException before the try, so it propagates instead of returning NO.
            linit = Integer.valueOf(offset.substring(1, offset.length() - 1)) + "," + Integer.valueOf(rows.substring(1, rows.length() - 1));
        } else if (!isNull(rows) && rows.startsWith("[") && rows.endsWith("]")) {
            // rows [10] alone becomes 10; any other rows value passes through unchanged, and a
            // null rows leaves linit null even if an offset is given.
            linit = String.valueOf(Integer.valueOf(rows.substring(1, rows.length() - 1)));
        }
        BasicDao dao = new BasicDao(context, p_tableName);
        try {
            IDataset res = new DatasetList();
            // An empty condition leaves sql as the empty string; bind arguments are sent only when
            // a ? remains.
            if (sql.indexOf("?") != -1) {
                res = dao.select(false, p_tabId, columns, sql, DBHelper.parseCvCond(cvData2), null, null, null, linit);
            } else {
                res = dao.select(false, p_tabId, columns, sql, null, null, null, null, linit);
            }
            return res.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "NO";
        } finally {
            DBHelper.close(p_tableName);
        }
    }

    public void select(JSONArray array) throws Exception {
        String res = select(array.getString(0), array.getString(1), array.getString(2), array.getString(3), array.getString(4), array.getString(5), array.getString(6));
        callback(res);
    }

    public String update(String p_tableName, String p_tabId, String updateData, String condition, String cvData) throws Exception {
        if (isNull(p_tableName) || isNull(p_tabId) || isNull(updateData)) {
            IpuMobileUtility.error("参数为空异常!");
        }
        IData cvData2 = new DataMap();
        if (!isNull(cvData))
            cvData2 = new DataMap(cvData);
        if (!isNull(condition)) {
            condition = condition.toUpperCase();
            String[] names = cvData2.getNames();
            for (int i = 0; i < names.length; i++)
                condition = condition.replaceAll(":V" + names[i].toUpperCase(), toSqlLiteral(cvData2.getString(names[i])));
        }
        BasicDao dao = new BasicDao(context, p_tableName);
        try {
            // With a ? present, cvData doubles as bind arguments; otherwise an empty map is
            // passed, and a blank condition becomes null.
            if (!isNull(condition) && condition.indexOf("?") != -1) {
                dao.update(p_tabId, new DataMap(updateData), condition, cvData2);
            } else {
                dao.update(p_tabId, new DataMap(updateData), isNull(condition) ? null : condition, new DataMap());
            }
            return "YES";
        } catch (Exception e) {
            e.printStackTrace();
            return "NO";
        } finally {
            DBHelper.close(p_tableName);
        }
    }

    public void update(JSONArray array) throws Exception {
        String res = update(array.getString(0), array.getString(1), array.getString(2), array.getString(3), array.getString(4));
        callback(res);
    }
}
