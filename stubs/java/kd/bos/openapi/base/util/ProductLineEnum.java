// Stand-in for the platform's product lines and the source each one stands for.
package kd.bos.openapi.base.util;

public enum ProductLineEnum {
    STANDARD("standard", "0");

    private final String code;
    private final String source;

    ProductLineEnum(String code, String source) {
        this.code = code;
        this.source = source;
    }

    public static ProductLineEnum getProductLineByCode(String code) {
        for (ProductLineEnum line : values()) {
            if (line.code.equals(code)) {
                return line;
            }
        }
        return null;
    }

    public String getSource() {
        return source;
    }
}
