/*
 * Blocks un-auditing of bills that already have downstream bills. getPushedIds first uses
 * prepareData to collect the bill ids and a map from entry row id to bill id in one pass. It then
 * asks the business-flow tracker for direct downstream link nodes of those bills. For sctm_scpo it
 * also queries the sctm_scposublist entity by entry row id and maps any hits back to their bill.
 * validate adds an error to every bill whose id ends up in that set.
 */
package kd.scmc.sctm.validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scmc.sctm.business.ScPoHelper;

/**
 * 订单已下推 校验器
 *
 */
public class ScPoPushedValidator extends AbstractValidator implements Serializable {

	private static final long serialVersionUID = 5243093119632770973L;

	@Override
	public Set<String> preparePropertys() {
		Set<String> fieldKeys = new HashSet<String>(16);
		fieldKeys.add("subliststatus");
		fieldKeys.add("subtype");
		return fieldKeys;
	}

	@Override
	public void validate() {
		Set<Long> pushedIds = this.getPushedIds();
		// An empty set means no bill in the batch has downstream records, so the per-bill loop is
		// skipped.
		if (pushedIds.isEmpty()) {
			return;
		}

		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			final DynamicObject bill = dataEntity.getDataEntity();
			// contains matches because the set holds Long bill ids and prepareData treats each
			// primary key as a Long.
			if (pushedIds.contains(bill.getPkValue())) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("单据已下推，有下游单据，不能反审核。",
						"ScPoPushedValidator_0", "scmc-sctm", new Object[0]));
			}
		}

	}

	/**
	 * 获取已经下推下游的单据id
	 * 
	 * @return 已下推的订单id集合
	 */
	private Set<Long> getPushedIds() {
		// 准备数据
		int length = this.dataEntities.length;
		List<Long> billIds = new ArrayList<>(length);
		Map<Long, Long> entryIdMap = new HashMap<>(64); // <明细Id, 单据Id>
		this.prepareData(billIds, entryIdMap);

		// 已下推的订单id集合
		Set<Long> pushedOrderIds = new HashSet<>(length << 1);

		// 直接下推已跟踪记录
		Map<Long, BFRowLinkDownNode> poPushedData = this.getDirectTargetBill(this.entityKey, billIds.toArray(new Long[0]));
		if (poPushedData != null && !poPushedData.isEmpty()) {
			// The keys of the returned map are taken as the pushed bill ids.
			pushedOrderIds.addAll(poPushedData.keySet()); // 直接下推的订单id集合
		}

		// 订单的发料清单 是否已经下推下游单据
		if ("sctm_scpo".equals(this.entityKey)) { // 只有 sctm_scpo 才有
			// 已下推发料清单的 订单id
			this.addSubPushedIds(pushedOrderIds, entryIdMap);
		}

		return pushedOrderIds;
	}

	/**
	 * 添加发料清单已下推的 订单id
	 * @param pushedOrderIds 已下推的订单id集合, 输入输出参数
	 * @param entryIdMap 明细id和单据id（订单id）映射关系
	 */
	private void addSubPushedIds(Set<Long> pushedOrderIds, Map<Long, Long> entryIdMap) {
		final String subListEntityKey = "sctm_scposublist";
		// Entry row ids are passed as source ids here, so the returned keys are entry ids and must
		// be translated through entryIdMap. Keys missing from the map are ignored.
		Map<Long, BFRowLinkDownNode> subListPushedData = this.getDirectTargetBill(subListEntityKey,
				entryIdMap.keySet().toArray(new Long[0]));
		// 已下推发料清单的 订单id
		if (subListPushedData != null) {
			Long billId;
			for (Long joinId : subListPushedData.keySet()) {
				billId = entryIdMap.get(joinId);
				if (billId != null) {
					pushedOrderIds.add(billId);
				}
			}
		}
	}

	/**
	 * 准备数据
	 * 
	 * @param billIds    单据id集合，输出参数
	 * @param entryIdMap 物料明细id和单据id映射关系，输出参数
	 */
	private void prepareData(List<Long> billIds, Map<Long, Long> entryIdMap) {
		Long scPoId;
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			final DynamicObject bill = dataEntity.getDataEntity();
			// The cast assumes every bill primary key is a Long.
			scPoId = (Long) bill.getPkValue();
			billIds.add(scPoId);
			DynamicObjectCollection entry = bill.getDynamicObjectCollection("billentry");
			if (entry == null) {
				continue;
			}
			for (DynamicObject row : entry) {
				// 排除非投料的 和 明细行为取消
				if (!ScPoHelper.isNotInput(row)) {
					entryIdMap.put((Long) row.getPkValue(), scPoId);
				}
			}
		}
	}

	/**
	 * 获取下游关联节点，键为已下推的单据id
	 */
	private Map<Long, BFRowLinkDownNode> getDirectTargetBill(String entityKey, Long[] ids) {
		return BFTrackerServiceHelper.loadBillLinkDownNodes(entityKey, ids, true);

	}
}
