/*
 * Gives script callers file operations on app storage: listing, reading, writing, appending,
 * deleting, opening and clearing directories. Most calls turn a name plus a resource directory
 * into a relative path with DirectionUtil.getRelativePath, then into an absolute path with
 * getDirection, where a boolean selects the sdcard base. JSONArray overloads read positional
 * string arguments, convert flags and call the typed methods. They answer through callback, or
 * through error for the failures some of them detect.
 */
package com.ai.ipu.mobile.plugin;

import android.content.ActivityNotFoundException;
import android.widget.Toast;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.util.IpuMobileException;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileFile extends Plugin {

    /**
     * Obtained once in the constructor; several methods call DirectionUtil.getInstance(context)
     * again instead of using this field.
     */
    private DirectionUtil directionUtil;

    public MobileFile(IIpuMobile mobileContext) {
        super(mobileContext);
        directionUtil = DirectionUtil.getInstance(context);
    }

    /**
     * 列出指定目录下的所有文件名
     * 
     * @param filePath
     *        文件路径
     * @param resourceDir
     *        资源目录
     * @param isSdcard
     *        是否采用sdcard路径
     * @return 文件名的数组(json格式)
     */
    private JSONArray listDirectory(String filePath, String resourceDir, boolean isSdcard) {
        String path = DirectionUtil.getInstance(context).getRelativePath(filePath, resourceDir);
        String dir = DirectionUtil.getInstance(context).getDirection(path, isSdcard);
        // File.list returns null when the path is not a readable directory, which yields an empty
        // array rather than an error.
        String[] files = new File(dir).list();
        JSONArray resArray = new JSONArray();
        if (files != null)
            for (String fname : files) {
                resArray.put(fname);
            }
        return resArray;
    }

    /**
     * 删除目录下的所有内容,目录本身保留
     */
    private boolean deleteDirectoryContents(File dir) {
        // A path that is not a directory is left alone and counts as success; deletion stops at
        // the first child FileUtil.deleteDir fails on, leaving the later children in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (!FileUtil.deleteDir(new File(dir, children[i]))) {
                    return false;
                }
            }
        }
        return true;
    }

    public void appendFile(JSONArray array) throws Exception {
        String cont = array.getString(0);
        String filename = array.getString(1);
        String resourceDir = array.getString(2);
        // Only the exact text true selects the sdcard base; the content is appended, and
        // callback(null) runs only after the write returns.
        boolean defaultdir = "true".equals(array.getString(3));
        writeFile(cont, DirectionUtil.getInstance(context).getRelativePath(filename, resourceDir), defaultdir, true);
        callback(null);
    }

    public void cleanResource(String cleanDir, boolean isSdcard) {
        String dirPropName = directionUtil.getDirection(cleanDir, isSdcard);
        File dir = new File(dirPropName);
        // The boolean from deleteDirectoryContents is not used. Success is judged by listing the
        // directory again, so a missing directory and an emptied one both count as cleared.
        deleteDirectoryContents(dir);
        String isclear = "清除成功!";
        String[] remaining = new File(dirPropName).list();
        if (remaining != null && remaining.length != 0) {// 目录非空
            isclear = "清除失败!";
        }
        Toast.makeText(context, isclear, Toast.LENGTH_SHORT).show();
    }

    /**
     * 清除版本目录
     */
    public void cleanResource(JSONArray array) throws Exception {
        String cleanDir = array.getString(0);
        String isSdcard = array.getString(1);
        boolean flag;
        // Any value other than the exact text false selects the sdcard path.
        if ("false".equals(isSdcard))
            flag = false;
        else
            flag = true;
        cleanResource(cleanDir, flag);
    }

    /**
     * 删除指定文件 params:fileName 说明：文件名 params:isSdcard
     * 说明：采用默认的绝对路径，还是采用sdcard路径
     */
    public void deleteFile(String fileName, boolean isSdcard) {
        String filePath = directionUtil.getDirection(fileName, isSdcard);
        // 调用删除文件方法
        if (!FileUtil.deleteFile(filePath)) {
            // A false result from FileUtil.deleteFile sends the failure text through error; no
            // success callback is made on this path.
            error("delete failed");
        }
    }

    /**
     * 删除文件,资源目录为force时直接使用所给路径
     */
    public void deleteFile(JSONArray array) throws Exception {
        String filePath = array.getString(0);
        // optString lets the resource directory be omitted without throwing. The value force uses
        // filePath as given; anything else is resolved, and a null result is reported as a
        // parameter error.
        String resourceDir = array.optString(1);
        boolean isSdcard = "true".equals(array.getString(2));
        if (!"force".equals(resourceDir)) {
            filePath = DirectionUtil.getInstance(context).getRelativePath(filePath, resourceDir);
            if (filePath == null) {
                error("delete params error");
                return;
            }
        }
        deleteFile(filePath, isSdcard);
    }

    /**
     * 获取指定目录下的所有文件
     */
    public void getAllFile(JSONArray array) throws Exception {

        String filePath = array.getString(0);
        String resourceDir = array.getString(1);
        boolean defaultdir = "true".equals(array.getString(2));
        JSONArray resArray = listDirectory(filePath, resourceDir, defaultdir);
        callback(resArray.toString());
    }

    /**
     * 获取文件的相对路径
     */
    public void getRelativePath(JSONArray array) throws Exception {
        String filePath = array.getString(0);
        String resourceDir = array.getString(1);
        // The resolved relative path goes to callback as is, including a null result.
        callback(DirectionUtil.getInstance(context).getRelativePath(filePath, resourceDir));
    }

    /**
     * 列出文件夹里的文件,错误信息也通过回调返回
     */
    public void listDirFiles(JSONArray array) throws Exception {
        String dirPath = array.getString(0);
        // The sdcard base is always used here. Problems come back through callback as text, so the
        // caller receives either a message or a JSON array of name/type objects.
        String dirFilePath = DirectionUtil.getInstance(context).getDirection(dirPath, true);
        File dir = new File(dirFilePath);
        String res = "";
        if (!dir.exists()) {
            res = "请输入正确文件夹地址";
        } else if (dir.isFile()) {
            res = "请输入正确文件夹";
        } else {
            File[] files = dir.listFiles();
            JSONArray retArr = new JSONArray();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    JSONObject obj = new JSONObject();
                    obj.put("name", file.getName());
                    // type is F for files and D for directories; an entry that is neither gets
                    // only a name.
                    if (file.isFile())
                        obj.put("type", "F");
                    else if (file.isDirectory())
                        obj.put("type", "D");

                    retArr.put(obj);
                }
            }
            res = retArr.toString();
        }
        callback(res);
    }

    /**
     * 查找文件夹里文件
     */
    public void listFiles(JSONArray array) throws Exception {
        // Same listing as listDirFiles, but a missing path or a plain file is sent to error, and
        // the method returns without a callback.
        String errMsg;
        String dirPath = array.getString(0);
        String dirFilePath = DirectionUtil.getInstance(context).getDirection(dirPath, true);
        File dir = new File(dirFilePath);
        if (!dir.exists()) {
            errMsg = "请输入正确文件夹地址";
        } else if (dir.isFile()) {
            errMsg = "请输入正确文件夹";
        } else {
            File[] files = dir.listFiles();
            JSONArray retArr = new JSONArray();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    JSONObject obj = new JSONObject();
                    obj.put("name", file.getName());
                    if (file.isFile())
                        obj.put("type", "F");
                    else if (file.isDirectory())
                        obj.put("type", "D");

                    retArr.put(obj);
                }
            }
            callback(retArr.toString());
            return;
        }
        error(errMsg);
        return;
    }

    /**
     * 用第三方程序打开文件 params:filePath 说明：文件路径
     * 
     * @throws Exception
     */
    public void openFile(String filePath, boolean isSdcard) throws Exception {
        // 获取文件的绝对路径
        String filePathTemp = directionUtil.getDirection(filePath, isSdcard);
        // The path skips getRelativePath, so filePath must already be relative to the chosen base.
        File file = new File(filePathTemp);
        try {
            MobileOperation.openFile(context, file);
        } catch (ActivityNotFoundException aFe) {
            // 没有可打开的程序时，改用映射表中的第一个类型打开
            MobileOperation.openFile(context, file, FileUtil.MIME_MAP_TABLE[0][1]);
        }
    }
    
    /**
     * 打开文件
     */
    public void openFile(JSONArray array) throws Exception {
        String filePath = array.getString(0);
        String isSdcard = array.getString(1);
        boolean flag;
        // As in cleanResource, only the exact text false turns off the sdcard path.
        if ("false".equals(isSdcard))
            flag = false;
        else
            flag = true;
        openFile(filePath, flag);
    }

    /**
     * 读取文件内容 params:filename 说明：文件名 params:resourceDir 说明：文件所在的资源目录
     * param:isSdcard 说明：传true则从sdcard路径读取
     * 
     * @throws JSONException
     */
    public void readFile(JSONArray array) throws JSONException {
        String filename = array.getString(0);
        String resourceDir = array.getString(1);
        // defaultdir comes from autoboxing a boolean, so it is never null and the fallback to true
        // below is never taken.
        Boolean defaultdir = "true".equals(array.getString(2));
        // 第四个参数须为布尔值,读取后不使用
        array.getBoolean(3);
        // 获取文件内容路径
        String fileRealName = DirectionUtil.getInstance(context).getRelativePath(filename, resourceDir);
        String content;
        try {
            // Any failure while reading is wrapped in IpuMobileException and thrown instead of
            // being answered through callback.
            content = FileUtil.readFile(directionUtil.getDirection(fileRealName, defaultdir != null ? defaultdir : true));
            callback(content);
        } catch (Exception e) {
            throw new IpuMobileException(e);
        }

    }

    /**
     * 写文件 params:contentstr 说明：写入的内容 params:fileName 说明：写入的目的文件名
     * params:isSdcard 说明：采用默认的绝对路径，还是采用sdcard路径 params:isAppend 说明：是否追加
     * 
     * @throws Exception
     */
    public void writeFile(String contentstr, String fileName, boolean isSdcard, boolean isAppend) throws Exception {
        // 获取文件绝对路径
        String filePath = directionUtil.getDirection(fileName, isSdcard);
        // 获取文件路径
        File file = new File(filePath);
        // fileName is reused to hold the parent directory, which is created when FileUtil.checkDir
        // reports it absent, so a write can target a new subfolder.
        fileName = file.getParent();
        if (!FileUtil.checkDir(fileName)) {
            FileUtil.createDir(fileName);
        }
        FileUtil.writeFile(contentstr, filePath, isAppend);
    }

    public void writeFile(JSONArray array) throws Exception {
        String cont = array.getString(0);
        String filename = array.getString(1);
        String resourceDir = array.getString(2);
        boolean defaultdir = "true".equals(array.getString(3));
        // Same path handling as appendFile, except that the file is overwritten rather than
        // appended to.
        writeFile(cont, DirectionUtil.getInstance(context).getRelativePath(filename, resourceDir), defaultdir, false);
        callback(null);
    }
}
