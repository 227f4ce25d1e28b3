/*
 * Three outcomes for an operation: success, failure, or no result.
 */
package messaging;

public enum ResultCode
{
    OK,
    ERROR,
    NO_RESULT
}
