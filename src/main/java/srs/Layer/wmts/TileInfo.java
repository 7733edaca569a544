package srs.Layer.wmts;

/**
 * Geographic tile scheme (longitude/latitude, as the map): level l has 2^l columns and 2^(l-1)
 * rows of 256-pixel tiles from (-180, 90), so a level-1 tile spans 180 degrees.
 */
public class TileInfo {
    private String mUrlTemplate;

    /**
     * @param urlTemplate 切片地址，?????X、?????Y、?????L 代表列、行、级
     */
    public TileInfo(String urlTemplate) {
        mUrlTemplate = urlTemplate;
    }

    public double getOriginX() {
        return -180;
    }

    public double getOriginY() {
        return 90;
    }

    public int getTileSize() {
        return 256;
    }

    /**
     * 每像素的度数
     */
    public double getResolution(int level) {
        // Level 1: 180 / 256 / 1 = 0.703125 degrees per pixel; each level halves it.
        return 180.0 / getTileSize() / Math.pow(2, level - 1);
    }

    public String getUrl(int level, int col, int row) {
        // Every occurrence of each placeholder is replaced; order does not matter, as the numbers
        // put in contain no placeholder.
        return mUrlTemplate.replace("?????X", String.valueOf(col)).replace("?????Y", String.valueOf(row))
                .replace("?????L", String.valueOf(level));
    }
}
