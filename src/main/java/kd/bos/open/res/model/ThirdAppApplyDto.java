/*
 * Holds one application bill for an application key: who applies (contact, tenant and account),
 * where the bill is sent (target URL and account), its review state, and the keys the cloud
 * issues. OpenApiSecurityUtil turns the whole object into the JSON request body with fastjson and
 * signs that body with the access token held here. ResourceClientUtil swaps the stored public key
 * and access token for their decoded forms in place. The class only stores values, and no setter
 * checks or converts its argument.
 */
package kd.bos.open.res.model;

import java.sql.Timestamp;

/**
 * 应用密钥申请单，与云端往来时以 JSON 传递。
 */
public class ThirdAppApplyDto {

    /**
     * Primary key of the bill row. The operation log keeps it as typeid, and the submit checks
     * treat id 0 as a bill that has not been saved.
     */
    private Long id;
    /**
     * In the tests the bill number is this code followed by the version, for example CODE with
     * version 2 gives CODE2. An old-style code is KDRS_ plus a hash of tenant id and account id,
     * and it is matched without regard to case.
     */
    private String thirdcode;
    /**
     * Cloud base URL the bill goes to. A new bill takes the public.resource.server setting, and a
     * bill without a URL falls back to that setting at submit.
     */
    private String targeturl;
    /**
     * Filled from the environment type when the bill is created.
     */
    private String targetaccountid;
    private String name;
    private String phone;
    /**
     * The cloud refuses an email that another third code already holds.
     */
    private String email;
    /**
     * This field and the access token stay encoded by the platform encrypter until
     * ResourceClientUtil.updateKey decodes them. The approved answer of info carries both in
     * decoded form.
     */
    private String publickey;
    /**
     * Used as the HMAC-SHA256 key when OpenApiSecurityUtil signs a request.
     */
    private String accesstoken;
    /**
     * Among the approved bills of an account, find returns the one with the highest version.
     */
    private Integer version;
    private String instancenumber;
    private String tenantid;
    private String tenantname;
    private String accountid;
    private String accountname;
    private String source;
    private String appilerusername;
    /**
     * Sent to the cloud as a string: "1" for an old-style third code and "0" otherwise.
     */
    private String isold;
    /**
     * Single letters: A for a new draft, R while in review after submit, S approved, F failed
     * review, D disabled.
     */
    private String billstatus;
    private String billno;
    private Long applier;
    private String fileserver;
    /**
     * Empty until the cloud approves the bill. The approved answer of info then carries a
     * non-empty value.
     */
    private String secretKey;
    private Long creatorid;
    private Timestamp createtime;
    private Long modifierid;
    private Timestamp modifytime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThirdcode() {
        return thirdcode;
    }

    public void setThirdcode(String thirdcode) {
        this.thirdcode = thirdcode;
    }

    public String getTargeturl() {
        return targeturl;
    }

    public void setTargeturl(String targeturl) {
        this.targeturl = targeturl;
    }

    public String getTargetaccountid() {
        return targetaccountid;
    }

    public void setTargetaccountid(String targetaccountid) {
        this.targetaccountid = targetaccountid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getInstancenumber() {
        return instancenumber;
    }

    public void setInstancenumber(String instancenumber) {
        this.instancenumber = instancenumber;
    }

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public String getTenantname() {
        return tenantname;
    }

    public void setTenantname(String tenantname) {
        this.tenantname = tenantname;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAppilerusername() {
        return appilerusername;
    }

    public void setAppilerusername(String appilerusername) {
        this.appilerusername = appilerusername;
    }

    public String getIsold() {
        return isold;
    }

    public void setIsold(String isold) {
        this.isold = isold;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public Long getApplier() {
        return applier;
    }

    public void setApplier(Long applier) {
        this.applier = applier;
    }

    public String getFileserver() {
        return fileserver;
    }

    public void setFileserver(String fileserver) {
        this.fileserver = fileserver;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public Long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(Long creatorid) {
        this.creatorid = creatorid;
    }

    public Timestamp getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Timestamp createtime) {
        this.createtime = createtime;
    }

    public Long getModifierid() {
        return modifierid;
    }

    public void setModifierid(Long modifierid) {
        this.modifierid = modifierid;
    }

    public Timestamp getModifytime() {
        return modifytime;
    }

    public void setModifytime(Timestamp modifytime) {
        this.modifytime = modifytime;
    }
}
