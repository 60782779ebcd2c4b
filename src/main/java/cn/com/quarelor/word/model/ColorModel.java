package cn.com.quarelor.word.model;

/** One colour swatch of the brush picker, and whether it is the chosen one. */
public class ColorModel {

    private int color;
    private boolean checked;

    public ColorModel(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
