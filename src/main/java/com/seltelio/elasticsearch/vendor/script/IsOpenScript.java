package com.seltelio.elasticsearch.vendor.script;

import com.seltelio.elasticsearch.vendor.service.ScriptCacheService;

import java.util.Map;
import java.util.concurrent.Callable;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.component.AbstractComponent;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

/**
 * Returns is_open for currently selected location and time.
 */
public class IsOpenScript  extends AbstractIsOpenScript {

  public static final String SCRIPT_NAME = "is_open";

  private final ScriptCacheService<Integer> cacheService;

  private final Callable<Integer> calculate = new Callable<Integer>() {
    @Override
    public Integer call() throws Exception {
      // Clears parsed data first so the opening-time service reads the current doc().
      IsOpenScript.this.clearParsedDocumentData();
      // 1 when any channel the vendor has enabled is available; both-enabled vendors use the
      // combined check.
      return isDeliveryOrPickupEnabledAndAvailable() ? 1 : 0;
    }
  };

  /**
   * Factory creates script instance to be used by ES.
   */
  public static class Factory extends AbstractComponent implements NativeScriptFactory {

    /**
     * Shared by all scripts this factory creates, so cached values outlive a single request.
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
      // Built before initForRequest, which receives the script to get its cache key string.
      IsOpenScript script = new IsOpenScript(parameters, cacheService);
      // Init cache service for current request.
      cacheService.initForRequest(parameters, script);
      return script;
    }
  }

  /**
   * Class constructor.
   */
  public IsOpenScript(Map<String, Object> parameters, ScriptCacheService<Integer> cacheService) {
    super(parameters);
    this.cacheService = cacheService;
  }

  /**
   * This method will be called each time, when ES request made.
   */
  @Override
  public Integer run() {
    return this.cacheService.get(doc(), this.calculate);
  }
}
