package net.veldanor.hustpass.electricity;

/**
 * One day's record: the charge remaining that day.
 */
public class ElectricityRecord {
    /**
     * The remaining charge as sent, not parsed.
     */
    String remain;
}
