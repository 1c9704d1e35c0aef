/*
 * Encodes the outcomes of log operations as integer codes and decodes them again. The codes come
 * in two runs, 0 to 2 and 10 to 18, with 3 to 9 left unassigned. Apart from UNKNOWN_ERROR's own
 * -1, fromCode maps every unassigned value to UNKNOWN_ERROR.
 */
package app.constants;

public enum LogOperationResult
{
    UNKNOWN_ERROR(-1),

    NO_ERROR(0),
    LOG_DELETE_SUCCESS(1),
    LOG_MODE_CHANGED_SUCCESS(2),

    LOG_COLLECT_FAILED(10),
    LOG_DELETE_FAILED(11),
    REPORT_ISSUE_ERROR(12),
    EXPORT_LOG_ERROR(13),
    EXPORT_LOG_IN_DOWNLOAD(14),
    EXPORT_LOG_NOT_SUPPORTED_APP_ERROR(15),
    MISSING_MANDATORY_FIELD(16),
    ZDX_DATA_CLEARED(17),
    ZDX_DATA_CLEAR_FAILED(18),
    ;
    private final int Code;

    private LogOperationResult(int code){ this.Code  = code; }

    public int getCode() {
        return this.Code;
    }

    /**
     * Looks the code up with one case per code. A new constant needs its own case here, or
     * fromCode returns UNKNOWN_ERROR for its code.
     */
    public static LogOperationResult fromCode(int code)
    {
        LogOperationResult operationResult;
        switch (code)
        {
            case 0:
                operationResult = LogOperationResult.NO_ERROR;
                break;
            case 1:
                operationResult = LogOperationResult.LOG_DELETE_SUCCESS;
                break;
            case 2:
                operationResult = LogOperationResult.LOG_MODE_CHANGED_SUCCESS;
                break;
            case 10:
                operationResult = LogOperationResult.LOG_COLLECT_FAILED;
                break;
            case 11:
                operationResult = LogOperationResult.LOG_DELETE_FAILED;
                break;
            case 12:
                operationResult = LogOperationResult.REPORT_ISSUE_ERROR;
                break;
            case 13:
                operationResult = LogOperationResult.EXPORT_LOG_ERROR;
                break;
            case 14:
                operationResult = LogOperationResult.EXPORT_LOG_IN_DOWNLOAD;
                break;
            case 15:
                operationResult = LogOperationResult.EXPORT_LOG_NOT_SUPPORTED_APP_ERROR;
                break;
            case 16:
                operationResult = LogOperationResult.MISSING_MANDATORY_FIELD;
                break;
            case 17:
                operationResult = LogOperationResult.ZDX_DATA_CLEARED;
                break;
            case 18:
                operationResult = LogOperationResult.ZDX_DATA_CLEAR_FAILED;
                break;
            // Reached by -1, by the gap 3 to 9 and by anything above 18, so fromCode(5) and
            // fromCode(-1) both give UNKNOWN_ERROR. It is the last branch, so control leaves the
            // switch without a break.
            default:
                operationResult = LogOperationResult.UNKNOWN_ERROR;

        }
        return operationResult;
    }
}
