package ec;

import com.torbedor.iReader.tools.StringUtil;

/**
 * The text checks under the name that the cartoon download code imports; they are the app's own
 * (com.torbedor.iReader.tools.StringUtil).
 */
public class StringUtils extends StringUtil {
}
