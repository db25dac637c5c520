/*
 * Checks a user's credentials against an LDAP directory through JNDI and can read back a few
 * directory attributes of that user. createLdapEnv builds the JNDI environment, substituting
 * defaults for an empty driver, URL, base name or authentication level. authenricate then only
 * attempts a bind and reports success as a boolean. getOaInfo binds, then runs
 * searchUserAttributes and returns the attributes together with a "valid" flag. Each context that
 * is opened is closed in a finally block.
 */
package com.ai.ipu.basic.util;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * @desc LDAP认证工具
 */
public class LdapAuthUtil {
    private final static ILogger logger = IpuLoggerFactory.createLogger(LdapAuthUtil.class);

    /**
     * All members are static, so no instances are made.
     */
    private LdapAuthUtil() {
    }

    /**
     * 初始化ldap环境变量
     */
    private static Hashtable<String, String> createLdapEnv(
            String url, String domain, String driver, String ldapFlag,
            String user, String password) throws IpuException {
        // Empty credentials are rejected before any connection is attempted.
        if (StringUtil.isEmpty(user)) {
            logger.error("用户名为空!");
            throw new IpuException("用户名为空!");
        }
        if (StringUtil.isEmpty(password)) {
            logger.error("用户密码为空!");
            throw new IpuException("用户密码为空!");
        }
        Hashtable<String, String> HashEnv = new Hashtable<>();
        HashEnv.put(Context.INITIAL_CONTEXT_FACTORY, StringUtil.isEmpty(driver) ? "com.sun.jndi.ldap.LdapCtxFactory"
                : driver);
        HashEnv.put(Context.PROVIDER_URL, (StringUtil.isEmpty(url) ? "ldap://ldap.corp.example/" : url)
                + (StringUtil.isEmpty(domain) ? "DC=corp,DC=example" : domain));

        // LDAP访问安全级别 (none,simple)
        HashEnv.put(Context.SECURITY_AUTHENTICATION, StringUtil.isEmpty(ldapFlag) ? "simple" : ldapFlag);
        // 指定用户登入名称
        HashEnv.put(Context.SECURITY_PRINCIPAL, user);
        // 指定用户登入密码
        HashEnv.put(Context.SECURITY_CREDENTIALS, password);
        // 指定返回的查询是 (非)引用
        HashEnv.put(Context.REFERRAL, "follow");
        return HashEnv;
    }

    /**
     * 查询用户属性信息
     */
    private static Map<String, String> searchUserAttributes(DirContext ctx, String user)
            throws NamingException {
        Map<String, String> resultMap = new HashMap<String, String>();
        SearchControls oSearchControls = null;

        oSearchControls = new SearchControls();
        oSearchControls
                .setReturningAttributes(new String[] {
                        "givenName",
                        "displayName",
                        "department",
                        "mail",
                        "company",
                        "info" });

        oSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // the account name is passed as a filter argument so that it gets escaped
        NamingEnumeration<SearchResult> oSearchEnum = ctx.search("",
                "samaccountname={0}",
                new Object[] { user.indexOf("@") < 0 ? user : user.substring(0, user.indexOf("@")) },
                oSearchControls);
        if (oSearchEnum != null) {
            SearchResult oSearchResult = oSearchEnum.next();
            Attributes oAttrs = oSearchResult.getAttributes();
            resultMap.put("fullName", oSearchResult.getNameInNamespace());

            if (oAttrs != null) {
                for (NamingEnumeration<? extends Attribute> oAttrEnum = oAttrs.getAll(); oAttrEnum.hasMore();) {
                    Attribute oTmpAttribute = oAttrEnum.next();
                    resultMap.put(oTmpAttribute.getID(),
                            (String) oTmpAttribute.get(0));
                    // 可以根据通用的组织架构取到所需的部门、邮箱等信息
                }
            }
        }
        return resultMap;
    }

    /**
     * 传入ldap配置参数无上下文返回
     */
    public static boolean authenricate(String url,
            String domain, String driver, String ldapFlag, String user,
            String password) {
        LdapContext ctx = null;
        boolean result = false;
        Hashtable<String, String> HashEnv = null;
        long startTime = System.currentTimeMillis();
        try {
            HashEnv = createLdapEnv(url, domain, driver, ldapFlag, user, password);
            ctx = new InitialLdapContext(HashEnv, null);
            result = true;
        } catch (AuthenticationException ex) {
            logger.error("公司OA认证失败:" + ex.getMessage() + ",cause:" + ex.getCause());
        } catch (Exception ex) {
            logger.error("公司OA认证异常:" + ex.getMessage() + ",cause:" + ex.getCause());

        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ne) {
                    logger.error("error:" + ne.getMessage() + ",cause:" + ne.getCause());
                }
            }
        }
        return result;
    }

    /**
     * 传入ldap配置参数返回用户信息
     */
    public static Map<String, String> getOaInfo(String url,
            String domain, String driver, String ldapFlag, String user,
            String password) throws IpuException {
        DirContext oContext = null;
        Map<String, String> oResultMap = new HashMap<String, String>();
        long startTime = System.currentTimeMillis();
        boolean valid = false;
        try {
            Hashtable<String, String> HashEnv = createLdapEnv(url, domain, driver, ldapFlag, user,
                    password);
            oContext = new InitialDirContext(HashEnv);
            // Set right after the bind succeeds, so "valid" stays true even if the later search
            // fails.
            valid = true;
            oResultMap = searchUserAttributes(oContext, user);
        } catch (AuthenticationException ex) {
            logger.error("公司OA认证失败:" + ex.getMessage() + ",cause:" + ex.getCause());
            throw new IpuException(ex);
        } catch (NamingException ex) {
            logger.error("公司OA认证异常:" + ex.getMessage() + ",cause:" + ex.getCause());
            throw new IpuException(ex);
        } finally {
            if (oContext != null) {
                try {
                    oContext.close();
                } catch (NamingException ne) {
                    logger.error("error:" + ne.getMessage() + ",cause:" + ne.getCause());
                }
            }

            // Added in finally, after searchUserAttributes has replaced the initial map, so the
            // returned map always includes it.
            oResultMap.put("valid", String.valueOf(valid));
        }
        return oResultMap;
    }

}
