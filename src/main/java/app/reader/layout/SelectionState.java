/*
 * Groups the selected text, its text range and its screen points, all created empty so no field
 * starts out null.
 */
package app.reader.layout;

/**
 * 说明: 选择区状态类
 */
public class SelectionState {
    public String text;  // 选择范围中的书籍内容
    public TextRange textRange; // 选区实际范围
    public SelectionPoints pointRange; // 选区两个坐标

    public SelectionState() {
        this.text = "";
        this.textRange = new TextRange();
        this.pointRange = new SelectionPoints();
    }
}
