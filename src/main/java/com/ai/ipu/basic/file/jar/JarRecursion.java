/*
 * Walks the entries of one jar file and passes each entry name that passes both filters of the
 * supplied IJarOperation to its fileDo callback. The jar is opened on each call and closed in the
 * finally block, even when a filter or callback throws.
 */
package com.ai.ipu.basic.file.jar;

import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 读取jar文件
 */
public class JarRecursion {
    private IJarOperation jarOperation;

    public JarRecursion(IJarOperation jarOperation) {
        this.jarOperation = jarOperation;
    }

    /**
     * jar 文件，根据jar确定递归目录和文件内容
     */
    public void recursion(String strZipPath) throws Exception {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(strZipPath);

            String className;
            Enumeration<JarEntry> e = jarFile.entries();

            while (e.hasMoreElements()) {
                className = e.nextElement().getName();
                // Entry names without a dot are skipped before any filter runs; directory entries
                // such as "com/ai/" usually fall into this case. The directory filter is checked
                // first, and the file filter runs only when it passes.
                if (className.contains(".") && jarOperation.dirFliter(className) && jarOperation.fileFliter(className)) {
                    jarOperation.fileDo(className);
                }
            }
        } finally {
            if (jarFile != null) {
                jarFile.close();
            }
        }
    }
}
