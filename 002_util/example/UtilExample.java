/*
 * Calls a few of the library's static helpers once each from main and prints each result. It also
 * makes an ExpressionHelper with new, so no Spring context is started.
 */
import com.seltetia.tool.util.CipherUtil;
import com.seltetia.tool.util.CommonUtil;
import com.seltetia.tool.util.CssUtil;
import com.seltetia.tool.util.CsvUtil;
import com.seltetia.tool.util.MultiSet;
import com.seltetia.tool.util.ZipUtil;
import com.seltetia.tool.util.expression.ExpressionHelper;
import com.seltetia.tool.util.expression.ExpressionValue;

import java.util.List;
import java.util.Map;

/**
 * Calls a few jobs of the library on values it makes and prints the results.
 */
public class UtilExample {

    public static void main(String[] args) {
        // The 16-character string gives 16 UTF-8 bytes. The same array must be passed to decrypt.
        byte[] key = CommonUtil.convertToByteArray("0123456789abcdef");
        String encrypted = CipherUtil.encrypt("Hallo", key);
        System.out.println("AES: " + encrypted + " -> " + CipherUtil.decrypt(encrypted, key));

        System.out.println("CSS: " + CssUtil.parseCssString("color: red; width: 10px"));

        byte[] csv = CsvUtil.generateCsv(new String[] {"Name", "Ort"}, List.<String[]>of(new String[] {"Müller", "Köln"}));
        System.out.print("CSV:\n" + CommonUtil.convertToString(csv));

        // Round trip: the CSV bytes are zipped under the entry name data.csv and read back, so the
        // printed length equals the CSV's length.
        Map<String, byte[]> zip = ZipUtil.readZip(ZipUtil.createZip(Map.of("data.csv", csv)));
        System.out.println("ZIP: data.csv has " + zip.get("data.csv").length + " bytes");

        MultiSet<String> words = new MultiSet<>();
        // "a" is added twice and "b" once, so the counts end as a=2 and b=1.
        List.of("a", "b", "a").forEach(words::addOne);
        System.out.println("MultiSet: " + words.getCounts());

        ExpressionValue name = new ExpressionValue() {
            public String getName() {
                return "name";
            }

            public Object getValue() {
                return "Welt";
            }
        };
        // orElse("?") prints a question mark when the expression cannot be evaluated, for example
        // for an unknown name.
        System.out.println("SpEL: " + new ExpressionHelper().parseExpression("Hallo #{name}", () -> List.of(name)).orElse("?"));
    }
}
