/*
 * Rejects bills whose invoice category (invoicebiztype) is not enabled for the cloud that the
 * bill's application belongs to. The cloud id is looked up once from the bill entity's app id
 * through the app metadata cache. Each bill's category is then tested with one existence query on
 * bd_invoicebiztype.
 */
package kd.scmc.sctm.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InvoiceBizTypeValidator extends AbstractValidator {
    @Override
    public void validate() {
        String appId = getValidateContext().getBillEntityType().getAppId();
        // If there are no bills or no app id, there is nothing to compare, so the whole batch
        // passes unchecked.
        if (this.getDataEntities() == null || this.getDataEntities().length == 0 || appId == null)
            return;
        AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
        // Without app info there is no cloud id to match against, so every bill passes.
        if (appInfo == null)
            return;
        String bizCloudId = appInfo.getCloudId();

        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject bill = data.getDataEntity();
            DynamicObject invoiceBizType = bill.getDynamicObject("invoicebiztype");
            // Bills without an invoice category are not checked.
            if (invoiceBizType == null)
                continue;
            // 发票类别的应用领域需包含当前应用所属的云
            QFilter qFilterBizCloud = new QFilter("mulbiz.fbasedataid.id", "=", bizCloudId);
            // The two filters are joined with and, so the query is true only when this exact
            // category lists the cloud among its mulbiz entries.
            QFilter qFilterPkValue = new QFilter("id", "=", invoiceBizType.getPkValue());
            boolean isExistence =
                QueryServiceHelper.exists("bd_invoicebiztype", new QFilter[] {qFilterBizCloud.and(qFilterPkValue)});
            // The message is filled with the category's number so the user can find the base data
            // record to adjust. Each failing bill gets one error.
            if (!isExistence)
                this.addMessage(data,
                    String.format(ResManager.loadKDString("发票类别“%1$s”的应用领域需要包括“供应链云”，请到基础资料中调整，或重选发票类别。",
                        "InvoiceBizTypeValidator_0", "scmc-pm-opplugin", new Object[0]),
                        invoiceBizType.get("number")),
                    ErrorLevel.Error);
        }
    }
}
