/*
 * Stores URL-interception configuration as static, process-wide state: a rule set, a cache of
 * compiled patterns keyed by string, an interceptor and a handler. setRuleSet prepares each config
 * by decoding its rawUrl before publishing the set, and clearRules empties the rule set and
 * pattern cache together.
 */
package android.taobao.windvane.urlintercept;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class WVURLInterceptManager {
   private static Set<WVURLInterceptModels.WVURLConfig> ruleSet = Collections.synchronizedSet(new HashSet());
   private static Map<String, Pattern> patternCache = Collections.synchronizedMap(new HashMap());
   private static WVURLIntercepterInterface interceptor = null;
   private static WVURLIntercepterHandler handler = null;

   public static Set<WVURLInterceptModels.WVURLConfig> getRuleSet() {
      return ruleSet;
   }

   public static void setRuleSet(Set<WVURLInterceptModels.WVURLConfig> ruleSet) {
      Iterator<WVURLInterceptModels.WVURLConfig> iterator = ruleSet.iterator();

      while(iterator != null && iterator.hasNext()) {
         WVURLInterceptModels.WVURLConfig rule = iterator.next();
         // Decoding changes the caller's config objects in place, and each call decodes again, so
         // passing the same objects twice turns %2520 into %20, then a space. A malformed escape
         // makes URLDecoder throw IllegalArgumentException, which is not caught here, so the old
         // set stays in place while earlier configs are already decoded.
         if(rule.decodeUrl) {
            try {
               rule.rawUrl = URLDecoder.decode(rule.rawUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
         }
      }

      // The passed set is stored as given, replacing the synchronized default.
      WVURLInterceptManager.ruleSet = ruleSet;
   }

   public static Map<String, Pattern> getPatternCache() {
      return patternCache;
   }

   public static void setPatternCache(Map<String, Pattern> patternCache) {
      WVURLInterceptManager.patternCache = patternCache;
   }

   public static WVURLIntercepterInterface getInterceptor() {
      return interceptor;
   }

   public static void setInterceptor(WVURLIntercepterInterface interceptor) {
      WVURLInterceptManager.interceptor = interceptor;
   }

   /**
    * Clears whichever set and map are currently stored, including ones passed to the setters.
    */
   public static void clearRules() {
      ruleSet.clear();
      patternCache.clear();
   }

   public static WVURLIntercepterHandler getHandler() {
      return handler;
   }

   public static void setHandler(WVURLIntercepterHandler handler) {
      WVURLInterceptManager.handler = handler;
   }
}
