package com.seltelio.elasticsearch.vendor.script;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.joda.time.LocalDateTime;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

/**
 * Returns next opening datetime of vendor based on its openings and schedules
 * if it is currently unavailable.
 */
public class AvailableAtScript extends AbstractIsOpenScript {

  public static final String SCRIPT_NAME = "available_at";

  public enum Error {
    AVAILABLE_NOW,
    WILL_NEVER_BE_AVAILABLE
  }

  /**
   * Class constructor.
   */
  public AvailableAtScript(@Nullable Map<String, Object> parameters) {
    super(parameters);
  }

  /**
   * Script result
   */
  public class Result extends HashMap<String, Object> {

    public static final String KEY_DATETIME = "datetime";
    public static final String KEY_ERROR = "error";

    /**
     * Exactly one key carries a value and the other is an empty string, so callers always see both
     * keys.
     */
    public Result(LocalDateTime dateTime) {
      super();
      put(KEY_DATETIME, dateTime.toString());
      put(KEY_ERROR, "");
    }

    public Result(Error error) {
      super();
      put(KEY_DATETIME, "");
      put(KEY_ERROR, error.name());
    }
  }

  /**
   * Factory creates script instance to be used by ES.
   */
  public static class Factory implements NativeScriptFactory {
    public ExecutableScript newScript(@Nullable Map<String, Object> parameters) {
      return new AvailableAtScript(parameters);
    }
  }

  /**
   * This method will be called each time, when ES request made.
   */
  @Override
  public Object run() {

    // Not cached; every run rereads the document before checking opening times.
    this.clearParsedDocumentData();

    // Checks opening times only; the vendor's enabled flags are not read here.
    if (this.isDeliveryOrPickupAvailable()) {
      return (new Result(Error.AVAILABLE_NOW));
    }

    LocalDateTime nextOpeningTime = this.openingTimeService.getNextOpening(date, time);
    // A null next opening means no future opening was found for this vendor.
    if (nextOpeningTime != null) {
      return new Result(nextOpeningTime);
    } else {
      return new Result(Error.WILL_NEVER_BE_AVAILABLE);
    }
  }
}
