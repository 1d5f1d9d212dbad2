// 平台替身（kd.bos stand-in）：列表中选中的行（主键）
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;

public class ListSelectedRowCollection extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    public ListSelectedRowCollection(Object... pkValues) {
        super(Arrays.asList(pkValues));
    }
}
