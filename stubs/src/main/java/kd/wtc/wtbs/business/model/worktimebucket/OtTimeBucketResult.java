// Stand-in for the attendance base services class kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult.
package kd.wtc.wtbs.business.model.worktimebucket;

import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;

/** The outcome of placing a bill row into a time bucket: a result code and message, and the bucket. */
public class OtTimeBucketResult {
    private String resultCode;
    private String resultMsg;
    private OtTimeBucket otTimeBucket;

    public static OtTimeBucketResult getSuccessResult(OtTimeBucket otTimeBucket) {
        return of(OtTimeBucketResultEnum.SUCCESS_CODE, otTimeBucket);
    }

    public static OtTimeBucketResult getFailResult(OtTimeBucketResultEnum resultEnum, OtTimeBucket otTimeBucket) {
        return of(resultEnum, otTimeBucket);
    }

    private static OtTimeBucketResult of(OtTimeBucketResultEnum resultEnum, OtTimeBucket otTimeBucket) {
        OtTimeBucketResult result = new OtTimeBucketResult();
        result.resultCode = resultEnum.getNumber();
        result.resultMsg = resultEnum.getDesc();
        result.otTimeBucket = otTimeBucket;
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public OtTimeBucket getOtTimeBucket() {
        return otTimeBucket;
    }
}
