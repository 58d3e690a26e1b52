package com.seltelio.elasticsearch.vendor.script;

import com.seltelio.elasticsearch.vendor.service.ScriptCacheService;

import java.util.Map;
import java.util.concurrent.Callable;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.component.AbstractComponent;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.fielddata.ScriptDocValues;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

/**
 * Returns 1 if the vendor has discounts enabled and a discount at the selected time, 0 otherwise.
 */
public class HasDiscountScript extends  AbstractDateTimeScript {

  public static final String SCRIPT_NAME = "has_discount";
  public static final String FIELD_IS_DISCOUNT_ENABLED = "is_discount_enabled";

  private final ScriptCacheService<Integer> cacheService;

  /**
   * Computes the value for the current doc() and is handed to cacheService.get. It clears parsed
   * data first so discounts are reread for this document.
   */
  private final Callable<Integer> calculate = new Callable<Integer>() {
    @Override
    public Integer call() throws Exception {
      HasDiscountScript.this.clearParsedDocumentData();
      // && short-circuits, so discounts are never parsed for vendors that have discounts disabled.
      return isDiscountsEnabledForVendor() && hasDiscount() ? 1 : 0;
    }
  };

  /**
   * Factory creates script instance to be used by ES.
   */
  public static class Factory extends AbstractComponent implements NativeScriptFactory {

    /**
     * One cache service per factory, shared by every script it creates across requests.
     */
    private final ScriptCacheService<Integer> cacheService;

    /**
     * Factory constructor to pass this settings to script cache service.
     */
    @Inject
    public Factory(Settings settings) {
      super(settings);
      this.cacheService = new ScriptCacheService<>(logger, settings);
    }

    /**
     * New script method is called every time, script is required. It should
     * initialize cache service and return script instance.
     */
    public ExecutableScript newScript(@Nullable Map<String, Object> parameters) {
      // Built before initForRequest, which takes the script as its CacheParametersStringInterface
      // and so gets the minute-and-ttm key string.
      HasDiscountScript script = new HasDiscountScript(parameters, cacheService);
      // Init cache service for current request.
      cacheService.initForRequest(parameters, script);
      return script;
    }
  }

  /**
   * Class constructor.
   */
  public HasDiscountScript(Map<String, Object> parameters, ScriptCacheService<Integer> cacheService) {
    super(parameters);
    this.cacheService = cacheService;
  }

  private boolean isDiscountsEnabledForVendor() {
    ScriptDocValues.Strings isDiscountEnabled = (ScriptDocValues.Strings) doc().get(FIELD_IS_DISCOUNT_ENABLED);

    return (isDiscountEnabled.getValue()).equals("T");
  }

  private boolean hasDiscount() {
    return this.getDiscounts().hasDiscount(this.date, this.time);
  }

  /**
   * This method will be called each time, when ES request made.
   */
  @Override
  public Integer run() {
    // Yields 1 or 0, as produced by calculate for this document.
    return this.cacheService.get(doc(), this.calculate);
  }
}
