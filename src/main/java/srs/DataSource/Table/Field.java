/*
 * Fixed field definition: name, Java type, length and decimal places are set once in the
 * constructor and only read afterwards. getAliasName returns null for every field.
 */
package srs.DataSource.Table;

public class Field implements IField {
    private String mName;
    private Class<?> mType;
    private int mLength;
    private int mPrecision;

    public Field(String name, Class<?> type, int length, int precision) {
        mName = name;
        mType = type;
        mLength = length;
        mPrecision = precision;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getAliasName() {
        return null;
    }

    @Override
    public Class<?> getType() {
        return mType;
    }

    @Override
    public int getLength() {
        return mLength;
    }

    @Override
    public int getPrecision() {
        return mPrecision;
    }
}
