package util;

import com.torbedor.iReader.tools.StringUtil;

/**
 * The app's string checks (StringUtil) under the name the behaviour-report models use.
 */
public class StringUtils extends StringUtil {
}
