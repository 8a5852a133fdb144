// Stand-in for the Omniture analytics service's churn settings (not served by any registry): plain fields.
package com.omniture;

public class ChurnMeasurement {
    public String appInstallEvent, appUpgradeEvent, dailyEngagedUserEvent, monthlyEngagedUserEvent,
            appLaunchEvent, appCrashEvent, appInstallDateEvar, appIdEvar, engagedDaysLifetimeEvar,
            daysSinceFirstUseEvar, daysSinceLastUseEvar, appLaunchNumberEvar, hourOfDayEvar, dayOfWeekEvar,
            appEnvironmentEvar, daysSinceLastUpgradeEvar, appLaunchNumberSinceLastUpgradeEvar,
            engagedDaysMonthEvar, engagedDaysLastUpgradeEvar, appIdProp, appLaunchNumberProp,
            appLaunchNumberSinceLastUpgradeProp;
}
