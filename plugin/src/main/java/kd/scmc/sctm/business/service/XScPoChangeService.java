/*
 * Tells the change-model base class which three entry grids of the order can be changed. For each
 * grid it names the toolbar, the add, delete and modify buttons, the change-type field and the
 * source-id field. The result maps an entry name to an inner map with seven fixed role keys, and a
 * new map is built on every call.
 */
package kd.scmc.sctm.business.service;

import java.util.HashMap;
import java.util.Map;

import kd.mpscmm.msbd.changemodel.business.service.XBillChangeService;

public class XScPoChangeService extends XBillChangeService {
    @Override
    public Map<String, Map<String, String>> getXBillEntryAndOp() {
        Map<String, Map<String, String>> result = new HashMap<>();
        Map<String, String> entryKeys = new HashMap<>();
        entryKeys.put("entity", "billentry");
        entryKeys.put("entry_toolbar", "tbmainentry");
        entryKeys.put("btn_add", "addrow");
        entryKeys.put("btn_delete", "deleterow");
        entryKeys.put("btn_modify", "modifyrow");
        entryKeys.put("changetype", "entrychangetype");
        entryKeys.put("srcid", "entrysrcid");
        // The outer key is read back from the inner "entity" value, so the two cannot disagree.
        result.put(entryKeys.get("entity"), entryKeys);

        // A fresh inner map is needed because the previous one is stored by reference; reusing it
        // would overwrite the main entry's names.
        entryKeys = new HashMap<>();
        entryKeys.put("entity", "billentry_pay");
        entryKeys.put("entry_toolbar", "toolbar_pay");
        entryKeys.put("btn_add", "addrow_pay");
        entryKeys.put("btn_delete", "deleterow_pay");
        entryKeys.put("btn_modify", "modifyrow_pay");
        entryKeys.put("changetype", "payentrychangetype");
        entryKeys.put("srcid", "payentrysrcid");
        result.put(entryKeys.get("entity"), entryKeys);

        entryKeys = new HashMap<>();
        entryKeys.put("entity", "billentry_sub");
        entryKeys.put("entry_toolbar", "toolbar_sub");
        entryKeys.put("btn_add", "addrow_sub");
        entryKeys.put("btn_delete", "deleterow_sub");
        entryKeys.put("btn_modify", "modifyrow_sub");
        entryKeys.put("changetype", "subentrychangetype");
        entryKeys.put("srcid", "subentrysrcid");
        result.put(entryKeys.get("entity"), entryKeys);
        return result;
    }
}
