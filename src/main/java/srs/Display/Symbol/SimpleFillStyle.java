package srs.Display.Symbol;

/**
 * 面符号样式：Soild 填充，Hollow 只画边线
 */
public enum SimpleFillStyle {
    /**
     * Only Soild paints the interior; any other style draws the outline only.
     */
    Soild,
    Hollow
}
