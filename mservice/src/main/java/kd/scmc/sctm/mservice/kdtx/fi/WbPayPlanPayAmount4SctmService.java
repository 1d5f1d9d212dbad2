/*
 * Runs one distributed-transaction step that passes the "list" entry of a CommonParam to
 * SctmFiServiceImpl.WbPayPlanPayAmount and wraps that service's map result in a DtxResponse.
 * doExecute rejects a parameter that is not a CommonParam or whose map is empty, and returns a
 * failure from DealServiceParamHelper in either case. After both checks, it writes the serialized
 * input and output to the track log. getIdempotentProperties takes its key from this class name
 * and the parameter through DefaultEcServiceIdempotentPropHelper.
 */
package kd.scmc.sctm.mservice.kdtx.fi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msbd.business.helper.DefaultEcServiceIdempotentPropHelper;
import kd.mpscmm.msbd.business.service.TrackLogService;
import kd.scmc.sctm.mservice.SctmFiServiceImpl;
import kd.scmc.sctm.mservice.helper.DealServiceParamHelper;

public class WbPayPlanPayAmount4SctmService extends BaseECService implements IdempotentService {
    private static final Log log = LogFactory.getLog(WbPayPlanPayAmount4SctmService.class);
    private static final TrackLogService trackLog = new TrackLogService(WbPayPlanPayAmount4SctmService.class,"pm");

    private static final String KEY_LIST = "list";
    private static final String SUCCESS = "success";
    private static final String MESSAGE = "message";
    @Override
    public DtxResponse doExecute(Object param, Object lastReturn) {
        log.info("scmc-pm-WbPayPlanPayAmount4SctmService begin：");
        // This check runs before trackLog.startInfo, so a rejected call records only an end entry,
        // with a localized parameter-error message as the response text.
        if (!(param instanceof CommonParam)) {
            log.info("param exception");
            trackLog.endInfo("param exception");
            return DealServiceParamHelper.buildDtxResult(Boolean.FALSE, ResManager.loadKDString("接口参数异常","WbPayPlanPayAmount4SctmService_0","scmc-sctm-mservice"));
        }
        Map<String, Object> paramMap = ((CommonParam) param).getAll();
        // An empty parameter map is rejected with its own localized message, separate from the
        // wrong-type case.
        if (paramMap.isEmpty()) {
            log.info("param exception is null");
            trackLog.endInfo("param exception is null");
            return DealServiceParamHelper.buildDtxResult(Boolean.FALSE, ResManager.loadKDString("接口参数异常为空","WbPayPlanPayAmount4SctmService_1","scmc-sctm-mservice"));
        }
        trackLog.startInfo(SerializationUtils.toJsonString(paramMap));
        // The unchecked cast leaves the element type unverified; a missing "list" key gives null,
        // which is passed on as is.
        List<Map<String, Object>> list = (List<Map<String, Object>>) paramMap.get(KEY_LIST);
        log.info("scmc-pm-WbPayPlanPayAmount4SctmService param : " + list);
        // A fresh service object is made for each call, so nothing is shared between calls.
        SctmFiServiceImpl fiService = new SctmFiServiceImpl();
        Map<String, Object> result = fiService.WbPayPlanPayAmount(list);
        // A null or empty map carries no success or message entry, so the step fails with a fixed
        // English text instead.
        if (result == null || result.isEmpty()) {
            String msg = "execute SctmFiServiceImpl.WbPayPlanPayAmount exception：result is null";
            trackLog.endInfo(msg);
            log.info("scmc-pm-WbPayPlanPayAmount4SctmService end.");
            return DealServiceParamHelper.buildDtxResult(Boolean.FALSE, msg);
        }
        // The whole result map is serialized for the track log before its entries are read.
        trackLog.endInfo(SerializationUtils.toJsonString(result));
        log.info("scmc-pm-WbPayPlanPayAmount4SctmService end.");
        // The "success" value becomes the response flag and "message" its text; a map such as
        // {success=false, message="x"} gives a failed response carrying "x".
        return DealServiceParamHelper.buildDtxResult((Boolean)result.get(SUCCESS), (String)result.get(MESSAGE));
    }

    @Override
    public IdempotentProperties getIdempotentProperties(Object param, Object lastReturn) {
        // The idempotency key combines the fully qualified class name with the parameter, so a
        // repeated payload to this service maps to the same key.
        return DefaultEcServiceIdempotentPropHelper.generate(this.getClass().getName(), param);
    }
}
