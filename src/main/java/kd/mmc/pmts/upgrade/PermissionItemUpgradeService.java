/*
 * Runs as a post-SQL upgrade step that builds a fixed table of permission-item mappings for the
 * 25VIAUN2CH8U app and hands it to AppendPermBySureAppEntPermItemUtil.upgrade. Each row pairs a
 * source app, form and permission item with a target app, form and item, so that holders of the
 * query item gain import, export or other items. The util's PermResult and its process text are
 * turned into the UpgradeResult the framework reads; any exception is caught, logged and reported
 * as a failure instead of propagating.
 */
package kd.mmc.pmts.upgrade;

import java.util.Arrays;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.util.AppendPermBySureAppEntPermItemUtil;
import kd.bos.permission.model.PermResult;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;

/**
 * 权限项升级
 */
public class PermissionItemUpgradeService implements IUpgradeService {

	/**
	 * Used only in the catch block, to record the failure with its stack trace.
	 */
	private static final Log logger = LogFactory.getLog(PermissionItemUpgradeService.class);

	/**
	 * These fields are public, static and not final, so any code can reassign them; rows built
	 * later in afterExecuteSqlWithResult pick up the values current at call time.
	 */
	public static String APP_PMTS = "25VIAUN2CH8U";// 生产制造
	public static String PER_QUERY = "47150e89000000ac";// 查询
	public static String PER_EXPORT = "4730fc9f000004ae";// 导出
	public static String PER_IMPORT = "4730fc9f000003ae";// 导入

	/**
	 * The ver, iteration, dbKey and sqlFileName arguments are ignored, so the same mapping table
	 * is applied on every invocation.
	 */
	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

		// 拥有查询权限项的，追加对应的导入、导出等权限项
		List<Object[]> old2NewPermMapList = Arrays.asList(
				// 工作台列表配置
				new Object[] { APP_PMTS, "pmts_wkbenchfield_def", PER_QUERY, APP_PMTS, "pmts_wkbenchfield_def",
						PER_IMPORT, null },
				new Object[] { APP_PMTS, "pmts_wkbenchfield_def", PER_QUERY, APP_PMTS, "pmts_wkbenchfield_def",
						PER_EXPORT, null },
				new Object[] { APP_PMTS, "pmts_wkbenchfield_def", PER_QUERY, APP_PMTS, "pmts_wkbenchfield_def",
						PER_EXPORT, null },
				
				// 项目执行跟单列表
				new Object[] { APP_PMTS, "pmts_regisitdoclist", PER_QUERY, APP_PMTS, "pmts_regisitdoclist",
						PER_EXPORT, null },
				// 采购执行明细表
				new Object[] { APP_PMTS, "pmts_purexecutedetailed", PER_QUERY, APP_PMTS, "pmts_purexecutedetailed",
						PER_EXPORT, null },
				// 项目采购申请单列表
				new Object[] { APP_PMTS, "pmts_projectpurchlist", PER_QUERY, APP_PMTS, "pmts_projectpurchlist",
						PER_EXPORT, null },
				new Object[] { APP_PMTS, "pmts_projectpurchlist", PER_QUERY, APP_PMTS, "pmts_projectpurchlist",
						PER_IMPORT, null },
				// 项目委外跟单单列表
				new Object[] { APP_PMTS, "pmts_projectoutsour", PER_QUERY, APP_PMTS, "pmts_projectoutsour",
						PER_EXPORT, null },
				new Object[] { APP_PMTS, "pmts_projectoutsour", PER_QUERY, APP_PMTS, "pmts_projectoutsour",
						PER_IMPORT, null },
				// 生产进度表列表
				new Object[] { APP_PMTS, "pmts_production_list", PER_QUERY, APP_PMTS, "pmts_production_list",
						PER_EXPORT, null },
				new Object[] { APP_PMTS, "pmts_production_list", PER_QUERY, APP_PMTS, "pmts_production_list",
						PER_IMPORT, null },
				// 我的任务
				new Object[] { APP_PMTS, "pmts_mytask", PER_QUERY, APP_PMTS, "pmts_mytask", PER_IMPORT, null },
				// 销售供应池
				new Object[] { APP_PMTS, "pmts_demand_list", PER_QUERY, APP_PMTS, "pmts_demand_list", PER_IMPORT, null },
				new Object[] { APP_PMTS, "pmts_demand_list", PER_QUERY, APP_PMTS, "pmts_demand_list", PER_EXPORT, null },
				
				// 风险登记表
				new Object[] { APP_PMTS, "pmrp_riskregister", PER_QUERY, APP_PMTS, "pmrp_riskregister", 
						"51CM6/MUR6FM", null },
				new Object[] { APP_PMTS, "pmrp_riskregister", PER_QUERY, APP_PMTS, "pmrp_riskregister", 
						"51CMA/O0OYUZ", null },
				// 风险参数设置
				new Object[] { APP_PMTS, "pmrp_riskparaset", PER_QUERY, APP_PMTS, "pmrp_riskparaset", 
						PER_IMPORT, null },
				new Object[] { APP_PMTS, "pmrp_riskparaset", PER_QUERY, APP_PMTS, "pmrp_riskparaset", 
						"51CPK/P2DM8R", null },
				new Object[] { APP_PMTS, "pmrp_riskparaset", PER_QUERY, APP_PMTS, "pmrp_riskparaset", 
						"51CPO960YUMF", null },
				
				// 我的问题单-问题处理
				new Object[] { APP_PMTS, "pmrp_myquestionprocess", PER_QUERY, APP_PMTS, "pmrp_myquestionprocess", 
						"018JWO8RKN3U", null }
			);

		UpgradeResult result = new UpgradeResult();
		// Set before the try, so the level stays "warning" whether the upgrade succeeds, fails or
		// throws.
		result.setEl("warning");
		
		try {
			result.setLog("Permission item upgrade service starts.");
			// The util writes its progress text into this builder; that text is copied out only
			// when the result is not ok.
			StringBuilder pProcessInfo = new StringBuilder();
			// Every row has seven elements, ending with null, and the source item is always
			// PER_QUERY.
			PermResult upgradeResult = AppendPermBySureAppEntPermItemUtil.upgrade(old2NewPermMapList, pProcessInfo);
			if (upgradeResult.isOk()) {
				result.setSuccess(true);
			} else {
				// On a non-ok result, the util's process text becomes the error info and the log
				// is replaced with the finish message.
				result.setSuccess(false);
				result.setErrorInfo(pProcessInfo.toString());
				result.setLog("Permission item upgrade service finish.");
			}
		} catch (Exception e) {
			// The error info holds only the exception message, which may be null; the full stack
			// trace goes to the logger instead.
			result.setErrorInfo(e.getMessage());
			result.setSuccess(false);
			String errorInfo = "An exception occurred in the permission item upgrade service.";
			logger.error(errorInfo + ExceptionUtils.getExceptionStackTraceMessage(e), e);
		}

		return result;
	}
}
