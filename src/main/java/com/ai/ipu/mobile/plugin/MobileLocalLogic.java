/*
 * Runs business logic locally, as configured for the server. A data request looks up the action
 * class and method for a flow name in ServerDataConfig, creates the bean through BeanManager and
 * calls the method by reflection with an IData that has "action" set to the flow name. The
 * JSONArray overload runs this on an IpuThread and returns the result's string form through
 * callback. Opening a page resolves the template and data config from ServerPageConfig and builds
 * the page data with BizManager. It then hands the result to MobileUI.openTemplate.
 */
package com.ai.ipu.mobile.plugin;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.BeanManager;
import com.ai.ipu.mobile.util.BizManager;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class MobileLocalLogic extends Plugin {

    /**
     * 构造方法
     *
     * @param ipumobile
     */
    public MobileLocalLogic(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * 数据请求本地调用，有返回值
     */
    public Object dataRequest(String botsFlow, IData param) throws Exception {
        String clazzName = ServerDataConfig.getActionClass(botsFlow);
        String methodName = ServerDataConfig.getActionMethod(botsFlow);
        //判断业务参数是否存在
        if (clazzName == null || methodName == null) {
            IpuMobileUtility.error(botsFlow + "数据接口配置异常");
        }
        // The "action" key is overwritten with the flow name, so the invoked method can tell which
        // flow called it.
        param.put("action", botsFlow);
        Class clazz = Class.forName(clazzName);
        Object bean = BeanManager.createBean(clazz);
        // The target class must declare the configured method with a single IData parameter, and
        // its return value is passed back unchanged.
        return ReflectUtil.invokeMethod(clazz, bean, methodName, new Object[]{param}, new Class[]{IData.class});
    }

    /**
     * 数据请求本地调用，在线程中执行并通过回调返回结果
     */
    public void dataRequest(JSONArray args) throws Exception {
        final String serviceName = args.getString(0);
        final String param = args.getString(1);
        // The thread is named after the service, and the reflective call runs off the calling
        // thread.
        new IpuThread(serviceName) {
            @Override
            protected void execute() throws Exception {
                // When isNull(param) holds, the target gets an empty DataMap instead of a parsed
                // one.
                Object resultMap = MobileLocalLogic.this.dataRequest(serviceName, MobileLocalLogic.this.isNull(param) ? new DataMap() : new DataMap(param));
                // The page receives the result's toString output, not a structured value.
                MobileLocalLogic.this.callback(resultMap.toString());
            }
        }.start();
    }

    /**
     * 打开页面，没有返回值
     *
     * @param pageName
     * @param param
     * @throws Exception
     */
    public void openPage(String pageName, IData param) throws Exception {
        // 如果模板配置不存在,则直接抛出异常
        String templateUrl = ServerPageConfig.getTemplate(pageName);
        if (isNull(templateUrl)) {
            IpuMobileUtility.error(Messages.NO_TEMPLATE);
        }
        String configUrl = ServerPageConfig.getData(pageName);
        // The data config URL is passed to BizManager without a null check, unlike the template.
        IData data = BizManager.execute(ipumobile, configUrl, param);
        ipumobile.getPluginManager().getPlugin(MobileUI.class).openTemplate(pageName, data, true);
    }

    public void openPage(JSONArray args) throws Exception {
        String pageName = args.getString(0);
        String param = args.getString(1);
        // Here a param that satisfies isNull becomes null, not an empty DataMap as in dataRequest.
        openPage(pageName, isNull(param) ? null : new DataMap(param));
    }

}
