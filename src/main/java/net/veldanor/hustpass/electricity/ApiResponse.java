package net.veldanor.hustpass.electricity;

/**
 * The server's answer to a query: code 200 with the result in data.
 */
public class ApiResponse {
    /**
     * Package-private fields, filled by Gson by reflection.
     */
    int code;
    ElectricityQueryResult data;
}
