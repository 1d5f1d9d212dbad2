// 平台替身（kd.bos stand-in）：列表联查的主键集合
package kd.bos.list;

import java.util.ArrayList;

public class LinkQueryPkIdCollection extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    public void addLinkQueryPkId(Object pkId) {
        add(pkId);
    }
}
