/*
 * Walks a directory tree and hands each entry to an IFileOperation callback, whose two filter
 * methods also decide which entries get listed. An optional comparator fixes the order of entries
 * within each directory. recursion starts the depth-first walk, and breadthFirstTraversal is the
 * public alternative.
 */
package com.ai.ipu.basic.file;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileRecursion {
    private Comparator<File> comparator;
    private IFileOperation   fileOperation;

    public FileRecursion(IFileOperation fileOperation) {
        this.fileOperation = fileOperation;
    }

    /**
     * 深度遍历文件树
     *
     * @param dir
     * @throws Exception
     */
    void depthFirstTraversal(File dir) throws Exception {
        // Post-order walk: beforeDirDo runs before a directory's children and dirDo after all of
        // them. A path that is neither a directory nor a file is skipped.
        if (dir.isDirectory()) {
            fileOperation.beforeDirDo(dir);
            File[] files = dir.listFiles(filter);
            // listFiles returns null when the directory cannot be read, and that case is treated
            // here as empty.
            if (files == null) {
                files = new File[0];
            }
            if (comparator != null) {
                Arrays.sort(files, comparator);
            }
            for (File file : files) {
                depthFirstTraversal(file);
            }
            fileOperation.dirDo(dir);
        } else if (dir.isFile()) {
            fileOperation.fileDo(dir);
        }
    }

    /**
     * 广度遍历文件树
     *
     * @param dir
     * @throws Exception
     */
    public void breadthFirstTraversal(File dir) throws Exception {
        // The starting directory itself is never passed to dirDo. A null listing, from a
        // non-directory or an unreadable one, ends the call.
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }
        if (comparator != null) {
            Arrays.sort(files, comparator);
        }
        List<File> listDir = new ArrayList<File>();
        for (File file : files) {
            if (file.isDirectory()) {
                fileOperation.dirDo(file);
                listDir.add(file);
            } else {
                fileOperation.fileDo(file);
            }
        }
        // All of a directory's own entries are handled before its subdirectories are entered. Each
        // subdirectory is then walked to the end before its next sibling.
        for (File file : listDir) {
            breadthFirstTraversal(file);
        }
    }

    public void recursion(String dir) throws Exception {
        // depth first traverse
        depthFirstTraversal(new File(dir));
    }


    FilenameFilter filter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // Anything that is not a regular file, including directories, goes to dirFliter.
            File file = new File(dir, name);
            if (file.isFile()) {
                return fileOperation.fileFliter(dir, name);
            }
            return fileOperation.dirFliter(dir, name);
        }
    };

    /**
     * 设置文件排序方法
     *
     * @param fileComparator
     */
    @NonJavaDoc
    public void setFileComparator(Comparator<File> fileComparator) {
        this.comparator = fileComparator;
    }
}
