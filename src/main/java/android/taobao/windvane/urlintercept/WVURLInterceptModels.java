/*
 * Plain data holders for URL interception: a rule with a name, type, pattern, target and extra
 * strings, and a config entry with a priority, raw URL, version and typed parameter maps.
 */
package android.taobao.windvane.urlintercept;

import java.util.HashMap;
import java.util.Map;

public class WVURLInterceptModels {
   public static class WVURLRule {
      public String name;
      public int type;
      public String pattern;
      public String target;
      public Map<String, String> extras = new HashMap();
   }

   public static class WVURLConfig {
      public int priority;
      public String rawUrl;
      public int version;
      /**
       * Defaults to true, so WVURLInterceptManager.setRuleSet URL-decodes rawUrl unless a config
       * sets this to false.
       */
      public boolean decodeUrl = true;
      public Map<String, Integer> intParams = new HashMap();
      public Map<String, String> stringParams = new HashMap();
   }
}
