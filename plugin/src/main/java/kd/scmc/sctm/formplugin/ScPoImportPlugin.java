/*
 * Validates and completes imported bill records for an order form that carries suppliers,
 * operators, currencies and material entry rows with issue sub-rows. initImportData runs once per
 * batch: it marks the page cache so the later hooks run and stores the current user's permitted
 * organizations in tempCache. beforeImportData then checks each source record as a raw map and
 * cancels it with a message on the first failed rule. afterImportData fills defaults on the loaded
 * model: header fields, currency and rate, per-row owner, units, discount, tax and totals. All
 * lookups go through tempCache, a per-plugin-instance map keyed by organization or imported
 * values.
 */
package kd.scmc.sctm.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.mpscmm.msbd.business.helper.AmountPlanHelper;
import kd.mpscmm.msbd.business.helper.BillQuantityHelper;
import kd.mpscmm.msbd.business.helper.BizTypeHelper;
import kd.mpscmm.msbd.business.helper.CurrencyHelper;
import kd.mpscmm.msbd.common.enums.DiscountTypeEnum;
import kd.mpscmm.msbd.common.enums.ExchangeTypeEnum;
import kd.mpscmm.msbd.common.enums.OwnerTypeEnum;
import kd.mpscmm.msbd.common.enums.PayModeEnum;
import kd.mpscmm.msbd.common.enums.StatusEnum;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.BillCreTypeUtils;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.mspur.business.BizCategoryHelper;
import kd.mpscmm.mspur.business.PoTplHelper;
import kd.mpscmm.mspur.business.SupplierHelper;
import kd.mpscmm.mspur.common.enums.SupplierFunction;
import kd.scmc.sctm.business.ScPoHelper;
import kd.scmc.sctm.common.enums.SubType;

/**
 * @description:委外订单导入插件
 */
public class ScPoImportPlugin extends AbstractFormPlugin {
	/**
	 * Key under which tempCache holds the list of permitted organization ids; written in
	 * initImportData and read in beforeImportData.
	 */
	public static final String PERMISSION_ORG_CACHE_KEY = "hasPermissionOrg";
	/**
	 * 相同页面临时缓存
	 */
	private final Map<String, Object> tempCache = new HashMap<>();

	/**
	 * 初始化导入数据
	 * 
	 * @param args 参数
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initImportData(InitImportDataEventArgs args) {
		// An empty batch returns before the page cache is marked or the permission list is built.
		List<Map<String, Object>> sourceDataList = args.getSourceDataList();
		if (sourceDataList.isEmpty()) {
			return;
		}
		// isSkip only treats "2" as a skip, so writing "1" here keeps beforeImportData and
		// afterImportData active for this page.
		this.getPageCache().put("billcretype", "1");
		IDataModel model = (IDataModel) args.getSource();
		String entityNumber = model.getDataEntityType().getName();
		// 缓存有权限的采购组织集合
		List<Long> hasPermissionOrg = (List<Long>) tempCache.get(PERMISSION_ORG_CACHE_KEY);
		// The list is built once per plugin instance; a null result is stored as null and is
		// looked up again on the next batch.
		if (hasPermissionOrg == null) {
			hasPermissionOrg = getHasPermissionOrg(entityNumber);
			tempCache.put(PERMISSION_ORG_CACHE_KEY, hasPermissionOrg);
		}
	}

	/**
	 * Checks run in a fixed order and each failure calls setFireAfterImportData(false), so
	 * afterImportData does not run for a rejected record.
	 */
	@Override
	public void beforeImportData(BeforeImportDataEventArgs args) {
		String billcretype = getPageCache().get("billcretype");
		if (isSkip(billcretype)) {
			return;
		}
		// 重要的基础资料进行校验
		DynamicObject org = getBaseDataFromCache(args.getSourceData(), "org", "bos_org", null, null);
		// A missing or unresolvable organization returns without cancelling, and every later check
		// is skipped.
		if (org == null) {
			return;
		}
		// 判断组织是否在用户权限范围内
		List<Long> hasPermissionOrg = (List<Long>) tempCache.get(PERMISSION_ORG_CACHE_KEY);
		// A null permission list rejects any record that names an organization.
		if (hasPermissionOrg == null || !hasPermissionOrg.contains(org.getPkValue())) {
			Object orgs = args.getSourceData().get("org");
			// The formatted map holds "importprop", the name of the property the import used to
			// identify the record, and the value under that name;
			// propMap.get(propMap.get("importprop")) is therefore the imported text shown in
			// messages.
			Map<?, ?> propMap = BillCreTypeUtils.format4ImportAndApi(orgs);
			if (propMap != null) {
				args.addCancelMessage(0, 0, String.format(ResManager.loadKDString("采购组织【%1$s】不在用户权限范围内",
						"ScPoImportPlugin_0", "scmc-sctm", new Object[0]), propMap.get(propMap.get("importprop"))));
			}
			args.setCancel(true);
			args.setFireAfterImportData(false);
			return;
		}
		// 校验单据类型
		DynamicObject billType = getBillType(args.getSourceData());
		// Returning here also keeps the entry checks below from reading the pk of a null bill
		// type.
		if (billType == null) {
			return;
		}
		String formId = getView().getFormShowParameter().getFormId();
		// The bill type's form id must equal the form being imported into; a bill type belonging
		// to another form is rejected.
		if (!billType.getDynamicObject("billformid").getPkValue().equals(formId)) {
			args.setCancel(true);
			args.addCancelMessage(0, 0,
					ResManager.loadKDString("单据类型不符无法引入", "ScPoImportPlugin_1", "scmc-sctm", new Object[0]));
			// 表头校验不通过跳过后续校验
			args.setFireAfterImportData(false);
			return;
		}
		// 缓存单据类型参数
		Map<?, ?> billtypeMap = BillCreTypeUtils.format4ImportAndApi(args.getSourceData().get("billtype"));
		// The bill type parameter is loaded once per distinct imported bill type value and kept
		// under that value in tempCache.
		if (billtypeMap != null) {
			DynamicObject billtypeparameter = (DynamicObject) tempCache
					.get("billtypeparameter" + billtypeMap.get(billtypeMap.get("importprop")));
			if (billtypeparameter == null) {
				billtypeparameter = (DynamicObject) SystemParamServiceHelper.getBillTypeParameter(formId,
						"pm_billtypeparameter", (Long) billType.getPkValue());
				tempCache.put("billtypeparameter" + billtypeMap.get(billtypeMap.get("importprop")), billtypeparameter);
			}
		}
		// 缓存当前组织的供应商过滤条件
		QFilter supplierOrgFilter = (QFilter) tempCache.get(org.getPkValue() + "_supplierOrgFilter");
		// The organization's supplier scope filter is cached per organization id; getSupplier
		// fills the same key, so whichever runs first loads it.
		if (supplierOrgFilter == null) {
			supplierOrgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_supplier", (Long) org.getPkValue());
			tempCache.put(org.getPkValue() + "_supplierOrgFilter", supplierOrgFilter);
		}
		Map<?, ?> supplierMap = BillCreTypeUtils.format4ImportAndApi(args.getSourceData().get("supplier"));
		if (supplierMap != null) {
			if (!validSupplier(args, "supplier", SupplierFunction.PURCHASE, org)) {
				return;
			}
			// 订货供应商如果是VMI类型业务，需要校验供应商“是否可VMI供应商”
			DynamicObject bizType = getBizType(args.getSourceData());
			// Reaching this point means validSupplier already found the ordering supplier within
			// the organization's scope, so getSupplier returns a record here.
			if (bizType != null && BizCategoryHelper.isVMI((Long) bizType.getPkValue())) {
				DynamicObject supplier = getSupplier(args.getSourceData(), supplierMap, "supplier", org);
				// 数据校验
				if (!supplier.getBoolean("enablevmi")) {
					args.setCancel(true);
					args.addCancelMessage(0, 0, String.format(ResManager.loadKDString("订货供应商【%1$s】不是可VMI的供应商",
							"ScPoImportPlugin_3", "scmc-sctm", new Object[0]), supplierMap.get(supplierMap.get("importprop"))));
					args.setFireAfterImportData(false);
					return;
				}
			}
		}
		// Delivery, invoice and receiving suppliers are each checked for scope and business
		// function; a field that was not imported passes.
		if (!validSupplier(args, "providersupplier", SupplierFunction.DELIVER, org)) {
			return;
		}
		if (!validSupplier(args, "invoicesupplier", SupplierFunction.INVOICE, org)) {
			return;
		}
		if (!validSupplier(args, "receivesupplier", SupplierFunction.RECEIVE, org)) {
			return;
		}
		// 校验业务员的使用组织是否在组织权限范围内
		Map<?, ?> operatorGroupMap = BillCreTypeUtils.format4ImportAndApi(args.getSourceData().get("operatorgroup"));
		Map<?, ?> operatorMap = BillCreTypeUtils.format4ImportAndApi(args.getSourceData().get("operator"));
		// When both group and operator are imported, the group is looked up within the
		// organization's scope and the operator is searched among its entry rows. A match replaces
		// the imported operator with an {"id": pk} map. When nothing matches, the record is not
		// cancelled.
		if (operatorGroupMap != null && operatorMap != null) {
			QFilter operatorgroupOrgFilter = getOperatorGroupOrgFilter(org);
			// 查询采购组
			DynamicObject operatorGroup = getBaseDataFromCache(args.getSourceData(), "operatorgroup", "bd_operatorgroup",
					"id,operatornumber,operatorname",
					new QFilter[] {
							new QFilter((String) operatorGroupMap.get("importprop"), "=",
									operatorGroupMap.get(operatorGroupMap.get("importprop"))),
							operatorgroupOrgFilter });
			// The operator comparison reads the entry field named by the operator map's import
			// property, for example the number.
			if (operatorGroup != null && operatorMap.get(operatorMap.get("importprop")) != null) {
				DynamicObjectCollection entryentity = operatorGroup.getDynamicObjectCollection("entryentity");
				for (DynamicObject operator : entryentity) {
					if (operatorMap.get(operatorMap.get("importprop"))
							.equals(operator.getString((String) operatorMap.get("importprop")))) {
						// 业务员存在，购买组存在，业务员在购买组存在
						Map<String, Object> newOperator = new HashMap<>(2);
						newOperator.put("id", operator.getPkValue());
						args.getSourceData().put("operator", newOperator);
						break;
					}
				}
			}
		} else if (operatorMap != null) {
			// 业务员存在，购买组可能不存在
			QFilter operatorgroupOrgFilter = getOperatorGroupOrgFilter(org);
			// 采购组类型为CGZ
			QFilter operatorgroupTypeFilter = new QFilter("operatorgrouptype", "=", "CGZ");
			Map<Object, DynamicObject> operatorgroups = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup",
					"id,operatornumber,operatorname", new QFilter[] {
							operatorgroupOrgFilter,
							operatorgroupTypeFilter });
			boolean flag = true;
			for (DynamicObject operatorGroup : operatorgroups.values()) {
				DynamicObjectCollection entryentity = operatorGroup.getDynamicObjectCollection("entryentity");
				for (DynamicObject operator : entryentity) {
					if (operatorMap.get(operatorMap.get("importprop"))
							.equals(operator.getString((String) operatorMap.get("importprop")))) {
						// 找到该业务员
						Map<String, Object> newOperator = new HashMap<>(2);
						newOperator.put("id", operator.getPkValue());
						args.getSourceData().put("operator", newOperator);
						Map<String, Object> newOperatorGroup = new HashMap<>(2);
						newOperatorGroup.put("id", operatorGroup.getPkValue());
						args.getSourceData().put("operatorgroup", newOperatorGroup);
						flag = false;
						break;
					}
				}
			}
			// flag is still true only when no group contained the operator. No return follows, so
			// the payment-mode check can add a further message.
			if (flag) {
				// 业务员不在采购组织下的使用范围内
				args.setCancel(true);
				args.addCancelMessage(0, 0,
						String.format(ResManager.loadKDString("业务员【%1$s】不在该采购组织的使用范围",
								"ScPoImportPlugin_4", "scmc-sctm", new Object[0]), operatorMap.get(operatorMap.get("importprop"))));
				args.setFireAfterImportData(false);
			}
		}
		// 校验付款方式
		Map<String, Object> sourceData = args.getSourceData();
		String paymode = (String) sourceData.get("paymode");
		// A payment mode that is present must equal the CREDIT or CASH value; an absent one
		// passes.
		if (paymode != null && !PayModeEnum.CREDIT.getValue().equals(paymode)
				&& !PayModeEnum.CASH.getValue().equals(paymode)) {
			// 付款方式不符，无法引入。
			args.setCancel(true);
			args.addCancelMessage(0, 0,
					ResManager.loadKDString("付款方式不符无法引入。", "ScPoImportPlugin_5", "scmc-sctm", new Object[0]));
			args.setFireAfterImportData(false);
			return;
		}
		// 校验分录
		DynamicObject defaultLineType = getDefaultLineType(sourceData, (Long) billType.getPkValue());
		List<Map<String, Object>> entry = getEntry(sourceData);
		// i is the entry row index reported in cancel messages. Rows whose subtype is neither a
		// not-input value nor INPUT pass unchecked.
		for (int i = 0; i < entry.size(); i++) {
			Map<String, Object> map = entry.get(i);
			String subType = (String) map.get("subtype");
			// 不投料
			if (SubType.isNotInput(subType)) {
				if (existSubEntry(map.get("billentry_sub"))) {
					// 投料方式为不投料，发料明细不能有值
					cancel(args, ResManager.loadKDString("投料方式为不投料，发料明细不能有值", "ScPoImportPlugin_6",
							"scmc-sctm", new Object[0]), i, 0);
					return;
				}
			} else if (SubType.INPUT.getValue().equals(subType)) {
				// A row's own imported line type takes precedence over the default one.
				DynamicObject lineType = getLineType(map);
				if (lineType == null) {
					lineType = defaultLineType;
				}
				// 费用项目行类型
				if (ScPoHelper.isExpenseItemLineType(lineType)) {
					// 行类型为费用项目,投料方式不能为手工录入
					cancel(args, ResManager.loadKDString("行类型为费用项目，投料方式不能为手工录入", "ScPoImportPlugin_7",
							"scmc-sctm", new Object[0]), i, 0);
					return;
				} else {
					// 手工录入，需录入发料明细
					List<Map<String, Object>> subEntry = getSubEntry(map);
					if (subEntry.isEmpty()) {
						// 投料方式为手工录入，请录入发料明细
						cancel(args, ResManager.loadKDString("投料方式为手工录入，请录入发料明细", "ScPoImportPlugin_8",
								"scmc-sctm", new Object[0]), i, 0);
						return;
					}
					// 发料明细校验
					for (int j = 0; j < subEntry.size(); j++) {
						Map<String, Object> subMap = subEntry.get(j);
						if (!subMap.containsKey("submaterial")) {
							cancel(args, ResManager.loadKDString("投料方式为手工录入时，组件编码必录",
									"ScPoImportPlugin_9", "scmc-sctm", new Object[0]), i, j);
							return;
						}
						if (!subMap.containsKey("subunit")) {
							cancel(args, ResManager.loadKDString("投料方式为手工录入时，发料明细中的计量单位必录",
									"ScPoImportPlugin_10", "scmc-sctm", new Object[0]), i, j);
							return;
						}
						if (!subMap.containsKey("subdeliverorg")) {
							cancel(args, ResManager.loadKDString("投料方式为手工录入时，发料组织必录",
									"ScPoImportPlugin_11", "scmc-sctm", new Object[0]), i, j);
							return;
						}
						if (!subMap.containsKey("qtynumerator")) {
							cancel(args, ResManager.loadKDString("投料方式为手工录入时，定额分子必录",
									"ScPoImportPlugin_12", "scmc-sctm", new Object[0]), i, j);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the model after a record passes the checks, filling defaults only where the imported
	 * value is empty. The exceptions are billcretype and billstatus, which are always overwritten.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void afterImportData(ImportDataEventArgs args) {
		String billCreType = getPageCache().get("billcretype");
		if (isSkip(billCreType)) {
			return;
		}
		IDataModel model = this.getModel();
		// 单据生成类型
		model.setValue("billcretype", "1");
		DynamicObject org = (DynamicObject) model.getValue("org");
		if (org == null) {
			return;
		}
		// 系统默认值：业务类型、部门、单据日期
		DynamicObject billType = (DynamicObject) model.getValue("billtype");
		DynamicObject bizType = (DynamicObject) model.getValue("biztype");
		// A default business type is looked up only when a bill type exists and none was imported.
		if (billType != null && bizType == null) {
			Long bizTypeId = getDefaultBizTypeFromCache((Long) billType.getPkValue());
			if (bizTypeId != null) {
				model.setValue("biztype", bizTypeId);
			}
		}
		// With no department, the operator's user's main organization is used; with no operator
		// this sets the department to null.
		DynamicObject dept = (DynamicObject) model.getValue("dept");
		if (dept == null) {
			DynamicObject operator = (DynamicObject) model.getValue("operator");
			Long deptID = getMainDeptByOperatorFromCache(operator);
			model.setValue("dept", deptID);
		}
		Date bizTime = (Date) model.getValue("biztime");
		// The model is read again after setting the millisecond value, so bizTime holds the
		// model's own Date. That Date is later used for the rate date and the delivery dates.
		if (bizTime == null) {
			model.setValue("biztime", System.currentTimeMillis());
			bizTime = (Date) model.getValue("biztime");
		}
		model.setValue("billstatus", StatusEnum.SAVE.getValue());
		// 从订货供应商获取其他三个供应商
		DynamicObject supplier = (DynamicObject) model.getValue("supplier");
		// Empty delivery, invoice and receiving suppliers are taken from the related-supplier
		// fields of the ordering supplier.
		if (supplier != null) {
			if (model.getValue("providersupplier") == null) {
				model.setValue("providersupplier",
						SupplierHelper.getOtherSupplier(supplier, "deliversupplierid"));
			}
			if (model.getValue("invoicesupplier") == null) {
				model.setValue("invoicesupplier",
						SupplierHelper.getOtherSupplier(supplier, "invoicesupplierid"));
			}
			if (model.getValue("receivesupplier") == null) {
				model.setValue("receivesupplier",
						SupplierHelper.getOtherSupplier(supplier, "receivingsupplierid"));
			}
		}
		// 汇率日期
		Date exRateDate = (Date) model.getValue("exratedate");
		if (exRateDate == null) {
			exRateDate = bizTime;
			model.setValue("exratedate", exRateDate);
		}
		DynamicObject exRateTable = (DynamicObject) model.getValue("exratetable");
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		DynamicObject settleCurrency = (DynamicObject) model.getValue("settlecurrency");
		BigDecimal exChangeRate = (BigDecimal) model.getValue("exchangerate");
		Long exRateTableId;
		// The rate table and the base currency both come from the organization's currency data,
		// cached under separate per-organization keys.
		if (exRateTable == null) {
			exRateTableId = getCurrencyOrExRateTableFromCache((Long) org.getPkValue(),
					org.getPkValue() + "-exRateMap", "exchangeRateTableID");
			if (exRateTableId != null) {
				model.setValue("exratetable", exRateTableId);
			}
		} else {
			exRateTableId = (Long) exRateTable.getPkValue();
		}
		Long currencyId;
		if (currency == null) {
			currencyId = getCurrencyOrExRateTableFromCache((Long) org.getPkValue(),
					org.getPkValue() + "-currencyMap", "baseCurrencyID");
			if (currencyId != null) {
				model.setValue("currency", currencyId);

			}
		} else {
			currencyId = (Long) currency.getPkValue();
		}
		Long settleCurrencyId;
		// A missing settlement currency is set equal to the currency with rate 1 and type DIRECT.
		// The rate map below still overwrites exchangetype, but the rate stays 1 because it is no
		// longer blank.
		if (settleCurrency == null) {
			settleCurrencyId = currencyId;
			model.setValue("settlecurrency", settleCurrencyId);
			exChangeRate = BigDecimal.ONE;
			model.setValue("exchangerate", exChangeRate);
			String exchangeType = ExchangeTypeEnum.DIRECT.getValue();
			model.setValue("exchangetype", exchangeType);			
		} else {
			settleCurrencyId = (Long) settleCurrency.getPkValue();
		}
		Map<String, Object> exRateMap = CurrencyHelper.getExChangeRateMap(settleCurrencyId, currencyId, exRateTableId,
				exRateDate);
		BigDecimal exRate = (BigDecimal) exRateMap.get("exchangerate");
		String exchangeType = (String) exRateMap.get("exchangetype");
		model.setValue("exchangetype", exchangeType);
		// The looked-up rate is applied only when the imported or defaulted rate is blank per
		// BigDecimalUtil. An imported 7.1 with a given settlement currency is kept.
		if (BigDecimalUtil.isBlank(exChangeRate)) {
			model.setValue("exchangerate", exRate);
		}
		// 默认行类型
		DynamicObject defaultLineType = null;
		// The business type is re-read because it may have been defaulted above.
		bizType = (DynamicObject) model.getValue("biztype");
		if (bizType != null) {
			defaultLineType = getDefaultLineType((Long) bizType.getPkValue());
		}
		// 单据分录赋值
		DynamicObjectCollection billEntries = (DynamicObjectCollection) model.getValue("billentry");
		Map<String, BigDecimal> totalAmountMap = null;
		if (billEntries != null) {
			for (DynamicObject row : billEntries) {
				// seq is 1-based while model.setValue takes a 0-based row index, so seq 3 writes
				// row 2.
				int index = row.getInt("seq") - 1;
				DynamicObject lineType = row.getDynamicObject("linetype");
				if (lineType == null && defaultLineType != null) {
					row.set("linetype", defaultLineType);
				}
				if (bizType != null) {
					// For VMI business types, each row is owned by the header supplier. Otherwise,
					// the owner type is the organization, and the owner is filled only when empty.
					if (BizCategoryHelper.isVMI((Long) bizType.getPkValue())) {
						model.setValue("ownertype", OwnerTypeEnum.OWNERTYPE_SUPPLIER.getValue(), index);
						model.setValue("owner", model.getValue("supplier"), index);
					} else {
						model.setValue("ownertype", OwnerTypeEnum.OWNERTYPE_ORG.getValue(), index);
						DynamicObject owner = row.getDynamicObject("owner");
						if (owner == null) {
							model.setValue("owner", PoTplHelper.getOrgOwner(this.getModel(), this.getView(), index), index);
						}
					}
				}
				if (row.get("deliverdate") == null) {
					row.set("deliverdate", bizTime);
				}
				DynamicObject material = row.getDynamicObject("material");
				// Material name, units, discount, tax and quantity limits are set only for rows
				// whose material has a master record.
				if (material != null && material.getDynamicObject("masterid") != null) {
					DynamicObject materialMasterID = material.getDynamicObject("masterid");
					model.setValue("materialmasterid", materialMasterID.getPkValue(), index);
					boolean isDisposable = materialMasterID.getBoolean("isdisposable");
					// The master name replaces the imported name unless the material is disposable
					// and a name was imported.
					if (StringUtils.isBlank(row.get("materialname")) || !isDisposable) {
						row.set("materialname", materialMasterID.getLocaleString("name").toString());
					}
					row.set("baseunit", material.getDynamicObject("masterid").getDynamicObject("baseunit"));
					DynamicObject unit = row.getDynamicObject("unit");
					DynamicObject baseUnit = row.getDynamicObject("baseunit");
					// With equal units, baseqty copies qty; otherwise qty is converted through the
					// material master, for example from boxes to pieces.
					if (unit != null && baseUnit != null) {
						if (unit.getPkValue().equals(baseUnit.getPkValue())) {
							row.set("baseqty", row.getBigDecimal("qty"));
						} else {
							row.set("baseqty",
									BillQuantityHelper.getDesQtyConv(
											(Long) material.getDynamicObject("masterid").getPkValue(), unit,
											row.getBigDecimal("qty"), baseUnit));
						}
					}

					// For rate discounts, the rate is clamped to 0..100: 120 becomes 100, while -5
					// and 0 become 0.
					BigDecimal disCountRate = BigDecimalUtil.getNotNull(row.getBigDecimal("discountrate"));
					if (row.getString("discounttype").equals(DiscountTypeEnum.DISRATE.getValue())) {
						// 按折扣率折扣，且折扣率>100
						if (BigDecimalUtil.largeThan(disCountRate, BigDecimalUtil.HUNDRED)) {
							row.set("discountrate", BigDecimalUtil.HUNDRED);
						} else if (!BigDecimalUtil.largeZero(disCountRate)) {
							// 折扣率不大于0时置为0
							row.set("discountrate", BigDecimalUtil.ZERO);
						}
					}
					// 折扣类型为无折扣时，折扣率置为0
					Object discountType = row.get("discounttype");
					// A no-discount type always zeroes the rate, whatever was imported.
					if (discountType.equals(DiscountTypeEnum.NULL.getValue())) {
						row.set("discountrate", BigDecimalUtil.ZERO);
					}

					// 税率取自税率基础资料
					DynamicObject taxRateId = row.getDynamicObject("taxrateid");
					// Tax rate is copied from the tax rate base data, or 0 when none is set.
					if (taxRateId == null) {
						row.set("taxrate", BigDecimalUtil.ZERO);
					} else {
						BigDecimal taxRate = taxRateId.getBigDecimal("taxrate");
						row.set("taxrate", taxRate);
					}
					initQtyUpDown(row);
				}
			}
			// 计算汇总信息
			totalAmountMap = PoTplHelper.calBillAmount(model.getDataEntity(true));
		}
		// 设置汇总金额
		if (totalAmountMap == null) {
			// totalAmountMap stays null only when the model returned no entry collection, so all
			// three totals are set to zero.
			model.setValue("totalamount", BigDecimalUtil.ZERO);
			model.setValue("totaltaxamount", BigDecimalUtil.ZERO);
			model.setValue("totalallamount", BigDecimalUtil.ZERO);
		}else {
			// Each map key is written as a header field name with its computed amount.
			for (Map.Entry<String, BigDecimal> entry : totalAmountMap.entrySet()) {
				model.setValue(entry.getKey(), entry.getValue());
			}
		}
		// Runs last so the payment plan is generated after totals are set.
		initPayEntry();
	}

	/**
	 * Returns null when the business type has no default line type.
	 */
	private DynamicObject getDefaultLineType(Long bizTypeId) {
		Long lineTypeId = BizTypeHelper.getDefaultLineType(bizTypeId);
		if (lineTypeId != null) {
			return BusinessDataServiceHelper.loadSingleFromCache(lineTypeId, "bd_linetype");
		}
		return null;
	}

	/**
	 * Cached per bill type under billTypeId+"-biztype"; a null result is not cached and is looked
	 * up again on each call.
	 */
	private Long getDefaultBizTypeFromCache(Long billTypeId) {
		Long bizTypeId = (Long) tempCache.get(billTypeId + "-biztype");
		if (bizTypeId == null) {
			bizTypeId = BizTypeHelper.getDefaultBizType(getView().getEntityId(), billTypeId, "pm_billtypeparameter");
			if (bizTypeId != null) {
				tempCache.put(billTypeId + "-biztype", bizTypeId);
			}
		}
		return bizTypeId;
	}

	/**
	 * 初始化付款方式的付款条件
	 **/
	private void initPayEntry() {
		// A plan is generated from the payment condition only when the plan entry has no rows, so
		// imported plan rows are left as they are.
		IDataModel model = this.getModel();
		int payPlanRowCount = model.getEntryRowCount("billentry_pay");
		// 有付款条件且无付款计划时，按付款条件生成付款计划
		DynamicObject payCondition = (DynamicObject) model.getValue("paycondition");
		if (payCondition != null && payPlanRowCount == 0) {
			AmountPlanHelper.changeAmountConditionForView(PoTplHelper.getPayPlanCommonText(this.getView().getEntityId()),
					this.getView());
		}
	}

	/**
	 * 初始化收货数量上下限
	 **/
	private void initQtyUpDown(DynamicObject row) {
		// An explicit false zeroes both receive rate limits before the quantity limits are
		// calculated; null leaves the imported rates in place.
		Boolean isControlQty = (Boolean) row.get("iscontrolqty");
		if (isControlQty != null) {
			if (!isControlQty) {
				row.set("receiverateup", BigDecimalUtil.ZERO);
				row.set("receiveratedown", BigDecimalUtil.ZERO);
			}
		}
		PoTplHelper.calcReceiveQtyUpDown(row);
	}


	/**
	 * The operator is resolved to its user and then to the user's main organization, cached under
	 * "operator&<id>&dept". When the operator has no user, nothing is cached and null is returned.
	 */
	private Long getMainDeptByOperatorFromCache(DynamicObject operator) {
		Long deptID = null;
		if (operator != null) {
			Long operatorID = (Long) operator.getPkValue();
			deptID = (Long) this.tempCache.get("operator&" + operatorID + "&" + "dept");
			if (deptID == null) {
				operator = BusinessDataServiceHelper.loadSingleFromCache(operatorID, "bd_operator", "id,operatorid");
				Long userID = null;
				if (operator.get("operatorid") != null) {
					userID = (Long) ((DynamicObject) operator.get("operatorid")).getPkValue();
				}

				if (userID != null) {
					deptID = UserServiceHelper.getUserMainOrgId(userID);
					this.tempCache.put("operator&" + operatorID + "&" + "dept", deptID);
				}
			}
		}

		return deptID;
	}

	/**
	 * The cacheKey decides which per-organization entry holds the helper's map, and currencyKey
	 * picks one value from it. A null map is not cached.
	 */
	private Long getCurrencyOrExRateTableFromCache(Long orgId, String cacheKey, String currencyKey) {
		Map<String, Long> exRateMap = (Map<String, Long>) tempCache.get(cacheKey);
		if (exRateMap == null) {
			exRateMap = CurrencyHelper.getCurrencyAndExRateTable(orgId);
			if (exRateMap != null) {
				this.tempCache.put(cacheKey, exRateMap);
			}
		}
		if (exRateMap != null) {
			return exRateMap.get(currencyKey);
		}
		return null;
	}

	/**
	 * 从缓存里面获取基础资料
	 */
	@SuppressWarnings("unchecked")
	private DynamicObject getBaseDataFromCache(Map<String, Object> sourceData, String propName, String propEntityName,
			String select, QFilter[] qFilters) {
		// The query defaults to selecting only "id" and to filtering importprop = imported value.
		// Filters that are passed in replace that default entirely, so they must include the
		// identifying condition themselves. Returns null when the property was not imported.
		if (sourceData == null) {
			return null;
		}
		Map<?, ?> propMap = BillCreTypeUtils.format4ImportAndApi(sourceData.get(propName));
		if (propMap != null) {
			String importProp = (String) propMap.get("importprop");
			DynamicObject value = (DynamicObject) tempCache.get(propName + "_" + propMap.get(importProp));
			if (value == null) {
				if (select == null) {
					select = "id";
				}
				if (qFilters == null) {
					qFilters = new QFilter[] { new QFilter(importProp, "=", propMap.get(importProp)) };
				}
				value = BusinessDataServiceHelper.loadSingleFromCache(propEntityName, select, qFilters);
			}
			return value;
		}
		return null;
	}

	/**
	 * 获取采购组对应的过滤条件
	 */
	private QFilter getOperatorGroupOrgFilter(DynamicObject org) {
		// Cached per organization id, shared by both operator branches of beforeImportData.
		QFilter baseDataOrgFilter = (QFilter) this.tempCache.get(org.getPkValue() + "_" + "operatorgroup" + "OrgFilter");
		if (baseDataOrgFilter == null) {
			baseDataOrgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", (Long) org.getPkValue());
			this.tempCache.put(org.getPkValue() + "_" + "operatorgroup" + "OrgFilter", baseDataOrgFilter);
		}
		return baseDataOrgFilter;
	}

	/**
	 * 获取当前用户有权限的采购组织
	 */
	private List<Long> getHasPermissionOrg(String entityNumber) {
		// The returned maps carry the organization id as a string, which is parsed to Long; a
		// result judged null by CommonUtils yields null instead of an empty list.
		List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityNumber, "02");
		// 当前用户有权限的采购组织
		if (CommonUtils.isNull(hasPermissionOrgs)) {
			return null;
		}
		List<Long> orgs = new ArrayList<>(hasPermissionOrgs.size());
		for (Map<String, String> tempOrg : hasPermissionOrgs) {
			Long tempOrgId = Long.valueOf(tempOrg.get("id"));
			orgs.add(tempOrgId);
		}
		return orgs;
	}

	/**
	 * Only "2" skips; null or "1" lets the import hooks run.
	 */
	private boolean isSkip(String billCreType) {
		return "2".equals(billCreType);
	}

	/**
	 * A value that is not a List, including null, yields an empty list, which beforeImportData
	 * treats as no issue rows.
	 */
	private List<Map<String, Object>> getSubEntry(Map<String, Object> rowMap) {
		Object subObj = rowMap.get("billentry_sub");
		if (subObj instanceof List) {
			return (List<Map<String, Object>>) subObj;
		}
		return Collections.emptyList();
	}

	/**
	 * serviceattribute is loaded so ScPoHelper can tell whether the line type is an expense item.
	 */
	private DynamicObject getLineType(Map<String, Object> map) {
		return getBaseDataFromCache(map, "linetype", "bd_linetype", "id,serviceattribute", null);
	}

	/**
	 * billformid is loaded for the form-id comparison in beforeImportData.
	 */
	private DynamicObject getBillType(Map<String, Object> sourceData) {
		return getBaseDataFromCache(sourceData, "billtype", "bos_billtype", "billformid", null);
	}

	/**
	 * Prefers the imported business type and falls back to the bill type's default one.
	 */
	private DynamicObject getDefaultLineType(Map<String, Object> sourceData, Long billTypeId) {
		DynamicObject bizType = getBizType(sourceData);
		Long bizTypeId;
		if (bizType == null) {
			bizTypeId = getDefaultBizTypeFromCache(billTypeId);
		} else {
			bizTypeId = (Long) bizType.getPkValue();
		}
		return getDefaultLineType(bizTypeId);
	}

	private DynamicObject getBizType(Map<String, Object> sourceData) {
		return getBaseDataFromCache(sourceData, "biztype", "bd_biztype", null, null);
	}

	/**
	 * The lookup combines the imported identifying value with the organization's supplier scope,
	 * so a supplier outside that scope yields null.
	 */
	private DynamicObject getSupplier(Map<String, Object> dataMap, Map<?, ?> supplierMap, String key,
			DynamicObject org) {
		QFilter supplierOrgFilter = (QFilter) tempCache.get(org.getPkValue() + "_supplierOrgFilter");
		if (supplierOrgFilter == null) {
			supplierOrgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_supplier", (Long) org.getPkValue());
			tempCache.put(org.getPkValue() + "_supplierOrgFilter", supplierOrgFilter);
		}
		return getBaseDataFromCache(dataMap, key, "bd_supplier", "id,enablevmi,bizfunction",
				new QFilter[] { new QFilter((String) supplierMap.get("importprop"), "=",
						supplierMap.get(supplierMap.get("importprop"))), supplierOrgFilter });

	}

	/**
	 * Returns true when the field was not imported. Otherwise, the supplier must be in the
	 * organization's scope and have the given business function, and a failure cancels the record.
	 * The prefix names the supplier role in messages.
	 */
	private boolean validSupplier(BeforeImportDataEventArgs args, String key, SupplierFunction function,
			DynamicObject org) {
		String supplierPrefix;
		switch (function) {
		case DELIVER:
			supplierPrefix = ResManager.loadKDString("供货供应商", "ScPoImportPlugin_16", "scmc-sctm", new Object[0]);
			break;
		case RECEIVE:
			supplierPrefix = ResManager.loadKDString("收款供应商", "ScPoImportPlugin_18", "scmc-sctm", new Object[0]);
			break;
		case INVOICE:
			supplierPrefix = ResManager.loadKDString("结算供应商", "ScPoImportPlugin_17", "scmc-sctm", new Object[0]);
			break;
		case PURCHASE:
			supplierPrefix = ResManager.loadKDString("订货供应商", "ScPoImportPlugin_15", "scmc-sctm", new Object[0]);
			break;
		default:
			supplierPrefix = "";
		}
		// 供应商校验
		Map<String, Object> data = args.getSourceData();
		Map<?, ?> supplierMap = BillCreTypeUtils.format4ImportAndApi(data.get(key));
		if (supplierMap == null) {
			return true;
		}
		Object importValue = supplierMap.get(supplierMap.get("importprop"));
		DynamicObject supplier = getSupplier(data, supplierMap, key, org);
		if (supplier == null) {
			cancel(args, String.format(ResManager.loadKDString("%1$s【%2$s】不在该采购组织的使用范围", "ScPoImportPlugin_13",
					"scmc-sctm", new Object[0]), supplierPrefix, importValue), 0, 0);
			return false;
		}
		// 校验供应商业务职能
		boolean validResult = SupplierHelper.validBizFunction(supplier, function);
		if (!validResult) {
			cancel(args, String.format(ResManager.loadKDString("%1$s【%2$s】没有%3$s职能，不允许引入",
					"ScPoImportPlugin_14", "scmc-sctm", new Object[0]), supplierPrefix, importValue, function.getName()),
					0, 0);
		}
		return validResult;
	}

	/**
	 * Header-level failures pass 0,0 as the entry and sub-entry row indexes.
	 */
	private void cancel(BeforeImportDataEventArgs args, String message, int entryRow, int subEntryRow) {
		args.setCancel(true);
		args.addCancelMessage(entryRow, subEntryRow, message);
		args.setFireAfterImportData(false);
	}

	/**
	 * Only a non-empty List counts as imported issue rows; null or other values do not.
	 */
	private boolean existSubEntry(Object subEntry) {
		return subEntry instanceof List && !((List<?>) subEntry).isEmpty();
	}

	/**
	 * A missing or non-list entry value yields an empty list, so the row loop does not run.
	 */
	private List<Map<String, Object>> getEntry(Map<String, Object> sourceData) {
		Object obj = sourceData.get("billentry");
		if (obj instanceof List) {
			return (List<Map<String, Object>>) obj;
		}
		return Collections.emptyList();
	}
}
