/*
 * Orders File arguments oldest first by lastModified, with equal times giving 0; a missing file
 * reports 0 and sorts first, and non-File arguments throw ClassCastException.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

public class FileTimeComparator implements Comparator {
    /**
     * 根据文件的最后修改时间排序
     */

    @Override
    public int compare(Object lhs, Object rhs) {
        File file0 = (File) lhs;
        File file1 = (File) rhs;
        if (file0.lastModified() < file1.lastModified()) {
            return -1;
        }else if (file0.lastModified() == file1.lastModified()){
            return 0;
        }else{
            return 1;
        }
    }
}
