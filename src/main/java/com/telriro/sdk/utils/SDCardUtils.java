/*
 * Keeps user data as text files under the app's private "user" directory, which getSDCardPath
 * resolves through the context held by Sakura. writeData2SDCard creates the directory and the
 * file, then overwrites the file with the string's bytes; readData2SDCard reads a whole file back
 * as UTF-8.
 */
package com.telriro.sdk.utils;

import android.content.Context;
import android.os.Environment;

import com.telriro.sdk.Sakura;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 功能说明:SDCard相关操作,以及为用户存储数据操作
 */
public class SDCardUtils {
    public SDCardUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 判断SDCard是否可用
     */
    public static boolean isSDCardEnable() {
        // True only when the external storage state is exactly mounted; a read-only mount reports
        // a different state and gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取用户数据存储路径(应用私有目录)
     */
    public static String getSDCardPath() {
        Context context = Sakura.getInstance().getContext();
        // Context.getDir creates the directory when it is missing, so paths built on this value
        // start from an existing base that ends in a separator.
        return context.getDir("user",Context.MODE_PRIVATE)+ File.separator;
    }

    /**
     * 在SD卡上创建目录
     */
    public static File createDirOnSDCard(String dir) {
        // File collapses the doubled separators, so with dir "cache" this names base/cache, and
        // with an empty dir it names the base itself.
        File dirFile = new File(getSDCardPath() + File.separator + dir + File.separator);
        dirFile.mkdirs();
        return dirFile;
    }

    /**
     * 在SD卡上创建文件
     */
    public static File createFileOnSDCard(String fileName, String dir) throws IOException {
        File dirFile = new File(getSDCardPath() + File.separator + dir + File.separator);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(getSDCardPath() + dir + File.separator + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 判断SD卡上的文件是否存在
     */
    public boolean isFileExist(String fileName, String path) {
        File file = new File(getSDCardPath() + path + File.separator + fileName);
        return file.exists();
    }

    /**
     * 将字符串数据写入到SD卡中
     */
    public static File writeData2SDCard(String path, String fileName, String content) {
        File file = null;
        OutputStream output = null;
        try {
            createDirOnSDCard(path);//创建目录
            file = createFileOnSDCard(fileName, path);//创建文件
            // Copies in 2048-byte chunks: 5000 bytes of content are written as 2048, 2048 and 904
            // before read returns -1.
            output = new FileOutputStream(file);
            byte buffer[] = new byte[2048];
            int len = 0;
            ByteArrayInputStream dataStream = new ByteArrayInputStream(content.getBytes());
            while (true) {
                len = dataStream.read(buffer);
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return file;
    }


    public static String readData2SDCard(String path, String fileName) {
        // File drops the leading separator of the child, so this resolves to base/path/fileName; a
        // missing file or an IOException yields null.
        File file = new File(getSDCardPath(), File.separator + path + File.separator + fileName);
        String content = null;
        if (file.exists()) {
            try (FileInputStream input = new FileInputStream(file)) {
                int length = input.available();
                byte[] buffer = new byte[length];
                input.read(buffer);
                content = EncodingUtils.getString(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }
}
