package kd.scmc.sctm.business.service;

import java.util.HashMap;
import java.util.Map;

import kd.mpscmm.msbd.changemodel.business.service.XBillChangeService;

public class XScPoChangeService extends XBillChangeService {
    @Override
    public Map<String, Map<String, String>> getXBillEntryAndOp() {
        Map<String, Map<String, String>> result = new HashMap<>();
        Map<String, String> stringSets;
        stringSets = new HashMap<>();
        stringSets.put("entity", "billentry");
        stringSets.put("entry_toolbar", "tbmainentry");
        stringSets.put("btn_add", "addrow");
        stringSets.put("btn_delete", "deleterow");
        stringSets.put("btn_modify", "modifyrow");
        stringSets.put("changetype", "entrychangetype");
        stringSets.put("srcid", "entrysrcid");
        result.put(stringSets.get("entity"), stringSets);

        stringSets = new HashMap<>();
        stringSets.put("entity", "billentry_pay");
        stringSets.put("entry_toolbar", "toolbar_pay");
        stringSets.put("btn_add", "addrow_pay");
        stringSets.put("btn_delete", "deleterow_pay");
        stringSets.put("btn_modify", "modifyrow_pay");
        stringSets.put("changetype", "payentrychangetype");
        stringSets.put("srcid", "payentrysrcid");
        result.put(stringSets.get("entity"), stringSets);

        stringSets = new HashMap<>();
        stringSets.put("entity", "billentry_sub");
        stringSets.put("entry_toolbar", "toolbar_sub");
        stringSets.put("btn_add", "addrow_sub");
        stringSets.put("btn_delete", "deleterow_sub");
        stringSets.put("btn_modify", "modifyrow_sub");
        stringSets.put("changetype", "subentrychangetype");
        stringSets.put("srcid", "subentrysrcid");
        result.put(stringSets.get("entity"), stringSets);
        return result;
    }
}
