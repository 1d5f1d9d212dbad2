// 平台替身（kd.bos stand-in）：分录表格，记住用户选中的行
package kd.bos.form.control;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** 宿主用：用户选中行 */
    public void selectRows(int... rows) {
        this.selectRows = rows;
    }
}
