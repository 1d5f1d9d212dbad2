// 供应链公共模块替代实现（kd.mpscmm replacement）：币别与汇率。组织的本位币与汇率表取自 bos_org 的
// basecurrency、exratetable；汇率取自 bd_exrate（exratetable, fromcurrency, tocurrency, excval, effectdate）
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.mpscmm.msbd.common.enums.ExchangeTypeEnum;

public class CurrencyHelper {
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        if (org == null) {
            return null;
        }
        Map<String, Long> result = new HashMap<>(4);
        result.put("baseCurrencyID", org.getLong("basecurrency"));
        result.put("exchangeRateTableID", org.getLong("exratetable"));
        return result;
    }

    /** 原币到本位币在某日的汇率：有原币到本位币的汇率为直接汇率，只有反向的为间接汇率 */
    public static Map<String, Object> getExChangeRateMap(Long currencyId, Long baseCurrencyId, Long exRateTableId,
            Date date) {
        Map<String, Object> result = new HashMap<>(4);
        if (Objects.equals(currencyId, baseCurrencyId)) {
            result.put("exchangerate", BigDecimal.ONE);
            result.put("exchangetype", ExchangeTypeEnum.DIRECT.getValue());
            return result;
        }
        for (ExchangeTypeEnum type : ExchangeTypeEnum.values()) {
            boolean direct = type == ExchangeTypeEnum.DIRECT;
            DynamicObject latest = null;
            for (DynamicObject rate : MemoryStore.find("bd_exrate", new QFilter("exratetable", "=", exRateTableId),
                    new QFilter("fromcurrency", "=", direct ? currencyId : baseCurrencyId),
                    new QFilter("tocurrency", "=", direct ? baseCurrencyId : currencyId))) {
                Date effect = (Date) rate.get("effectdate");
                if (!effect.after(date) && (latest == null || effect.after((Date) latest.get("effectdate")))) {
                    latest = rate;
                }
            }
            if (latest != null) {
                result.put("exchangerate", latest.getBigDecimal("excval"));
                result.put("exchangetype", type.getValue());
                return result;
            }
        }
        return result;
    }
}
