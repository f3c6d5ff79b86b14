package net.veldanor.hustpass.electricity;

import java.util.Map;

/**
 * The remaining charge and the daily records, keyed by date (yyyyMMdd).
 */
public class ElectricityQueryResult {
    String remain;
    /**
     * Gson fills this; records is null when the reply lacks it.
     */
    Map<String, ElectricityRecord> records;
}
