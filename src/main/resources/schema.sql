-- Tables of the application bill (res_pub_app_apply) and the operation log (res_pub_operation_log).
CREATE TABLE IF NOT EXISTS t_pub_res_app_apply (
    fid BIGINT NOT NULL PRIMARY KEY,
    fbillno VARCHAR(100),
    fbillstatus VARCHAR(10),
    fthirdcode VARCHAR(100),
    ftenantid VARCHAR(100),
    ftenantname VARCHAR(200),
    faccountid VARCHAR(100),
    faccountname VARCHAR(200),
    fversion INT,
    fname VARCHAR(200),
    fphone VARCHAR(50),
    femail VARCHAR(200),
    fpublickey VARCHAR(500),
    faccesstoken VARCHAR(500),
    fsecretkey VARCHAR(500),
    ftargetaccountid VARCHAR(100),
    ftargeturl VARCHAR(500),
    finstancenumber VARCHAR(100),
    fapplier BIGINT,
    fappilerusername VARCHAR(200),
    ffileserver VARCHAR(500),
    fsource VARCHAR(10),
    fcreatorid BIGINT,
    fcreatetime TIMESTAMP,
    fmodifierid BIGINT,
    fmodifytime TIMESTAMP
);

CREATE TABLE IF NOT EXISTS t_pub_res_operation_log (
    fid BIGINT NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    ftype VARCHAR(100),
    ftypeid BIGINT,
    fremark VARCHAR(500),
    foperationcode VARCHAR(50),
    fcreatorid BIGINT,
    fcreatetime TIMESTAMP
);
