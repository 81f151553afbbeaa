/*
 * Carries the cloud's verdict on whether a third code and an email may be used, each as a flag
 * with a message. The flags are primitive booleans, so a JSON reply that leaves one out parses as
 * false, meaning not usable.
 */
package kd.bos.open.res.model;

/**
 * 云端校验结果：应用编码、邮箱是否可用及其提示。
 */
public class ThirdAppApplyValidateResultDto {

    /**
     * False when another account holds the code. The message then reads "third code X is held by
     * another account".
     */
    private boolean thirdCodeResult;
    private String thirdCodeMessage;
    private boolean emailResult;
    private String emailMessage;

    public boolean isThirdCodeResult() {
        return thirdCodeResult;
    }

    public void setThirdCodeResult(boolean thirdCodeResult) {
        this.thirdCodeResult = thirdCodeResult;
    }

    public String getThirdCodeMessage() {
        return thirdCodeMessage;
    }

    public void setThirdCodeMessage(String thirdCodeMessage) {
        this.thirdCodeMessage = thirdCodeMessage;
    }

    public boolean isEmailResult() {
        return emailResult;
    }

    public void setEmailResult(boolean emailResult) {
        this.emailResult = emailResult;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }
}
