package srs.DataSource.Table;

/**
 * 属性字段（dbf 字段定义）
 */
public interface IField {
    String getName();

    /**
     * null when the field has no alias (a dbf has none).
     */
    String getAliasName();

    /**
     * String.class for text; a number type for numbers.
     */
    Class<?> getType();

    /**
     * Width in bytes of the dbf column, at most 255.
     */
    int getLength();

    /**
     * Decimal places of a number.
     */
    int getPrecision();
}
