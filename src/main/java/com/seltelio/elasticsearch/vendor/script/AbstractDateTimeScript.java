package com.seltelio.elasticsearch.vendor.script;

import com.seltelio.elasticsearch.vendor.interfaces.CacheParametersStringInterface;
import com.seltelio.elasticsearch.vendor.model.DiscountList;
import com.seltelio.elasticsearch.vendor.service.DiscountParser;
import com.seltelio.elasticsearch.vendor.service.ScriptParametersParser;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.script.AbstractSearchScript;

/**
 * Abstract class for date time scripts. Defines required parameters and
 * common parsing functions for them.
 */
public abstract class AbstractDateTimeScript extends AbstractSearchScript implements CacheParametersStringInterface {

  /**
   * Keys read from the script parameters; "ttm" turns on the time-triggered menus logic in the
   * services.
   */
  public static final String PARAM_DATE = "date";
  public static final String PARAM_TIME = "time";
  public static final String PARAM_TIME_TRIGGERED_MENUS_ENABLED = "ttm";

  protected final LocalDate date ;
  protected final LocalTime time;
  protected final boolean isTimeTriggeredMenusLogicEnabled;

  private final DiscountParser discountParser;
  private DiscountList discounts = null;

  protected AbstractDateTimeScript(
      @Nullable Map<String, Object> params
  ) {
    this.discountParser = new DiscountParser();
    ScriptParametersParser scriptParametersParser = new ScriptParametersParser();

    this.date = scriptParametersParser.getLocalDate(params, PARAM_DATE);
    this.time = scriptParametersParser.getLocalTime(params, PARAM_TIME);
    this.isTimeTriggeredMenusLogicEnabled =
        scriptParametersParser.getBoolean(params, PARAM_TIME_TRIGGERED_MENUS_ENABLED, false);
  }

  /**
   * Cache key parameters string that must be used in script cache service init method.
   * The T or F at the end hints that isTimeTriggeredMenusLogicEnabled is either true or false.
   */
  @Override
  public String getCacheKeyParametersString() {
    // Key is the epoch seconds of date plus time with seconds cleared, then T or F. Times 12:30:05
    // and 12:30:59.900 on one date give the same number: the seconds are zeroed and the leftover
    // millis are dropped by the division. So results are shared per minute. toDateTime uses the
    // JVM default zone.
    return  ":"
      .concat(String.valueOf(
        date.toDateTime(time).withSecondOfMinute(0).getMillis() / 1000))
      .concat(isTimeTriggeredMenusLogicEnabled ? "T" : "F");
  }

  /**
   * Should be called by subclass before each document is processed.
   */
  protected void clearParsedDocumentData() {
    // Without this reset, getDiscounts would keep returning the previous document's discounts.
    this.discounts = null;
  }

  /**
   * Parsed lazily, at most once per document. Relies on clearParsedDocumentData having been called
   * for the current doc().
   */
  protected DiscountList getDiscounts() {
    if (this.discounts == null) {
      this.discounts = this.discountParser.getDiscounts(doc());
    }
    return this.discounts;
  }
}
