-- Stand-in seed of the platform's host data: users, accounts, licensed product instances, the
-- entity-object list, the older integration table and the id sequence.
CREATE SEQUENCE IF NOT EXISTS seq_host_id START WITH 1000000;

CREATE TABLE IF NOT EXISTS t_host_user (
    fid BIGINT NOT NULL PRIMARY KEY,
    fusername VARCHAR(100),
    fname VARCHAR(200),
    fphone VARCHAR(50),
    femail VARCHAR(200)
);
MERGE INTO t_host_user KEY (fid) VALUES (100001, 'admin', 'Administrator', '13800000001', 'admin@demo.example');
MERGE INTO t_host_user KEY (fid) VALUES (100002, 'ops', 'Operator', '13800000002', 'ops@demo.example');

CREATE TABLE IF NOT EXISTS t_host_account (
    faccountid VARCHAR(100) NOT NULL PRIMARY KEY,
    ftenantid VARCHAR(100),
    faccountname VARCHAR(200)
);
MERGE INTO t_host_account KEY (faccountid) VALUES ('1400000000000000001', 'demo-tenant', 'Demo Account');
MERGE INTO t_host_account KEY (faccountid) VALUES ('1400000000000000002', 'demo-tenant', 'Old Account');

CREATE TABLE IF NOT EXISTS t_host_product (
    fprodinstcode VARCHAR(100) NOT NULL PRIMARY KEY
);
MERGE INTO t_host_product KEY (fprodinstcode) VALUES ('PI-0001');

CREATE TABLE IF NOT EXISTS t_host_entityobject (
    fid VARCHAR(100) NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100)
);
MERGE INTO t_host_entityobject KEY (fid) VALUES ('res_pub_app_apply', 'res_pub_app_apply');
MERGE INTO t_host_entityobject KEY (fid) VALUES ('res_pub_operation_log', 'res_pub_operation_log');

CREATE TABLE IF NOT EXISTS T_ISCR_APP_APPLY (
    fid BIGINT NOT NULL PRIMARY KEY,
    fstatus VARCHAR(10),
    fapp_number VARCHAR(100),
    fapp_name VARCHAR(200),
    ftenantid VARCHAR(100),
    faccountid VARCHAR(100),
    fphone VARCHAR(50),
    femail VARCHAR(200),
    fpublickey_enp VARCHAR(500),
    fserver_accountid VARCHAR(100),
    fserver_url VARCHAR(500),
    ffileserver VARCHAR(500),
    fcreator BIGINT,
    fcreatetime TIMESTAMP,
    fmodifier BIGINT,
    fmodifytime TIMESTAMP
);
MERGE INTO T_ISCR_APP_APPLY KEY (fid) VALUES (900001, 'B', 'OLDAPP01', 'Old integration app', 'demo-tenant',
    '1400000000000000002', '13800000002', 'old@demo.example', '{enc}b2xkLXB1YmxpYy1rZXk=', 'server-account',
    'http://localhost:8090/', 'http://localhost:8090/fileserver/', 100002, TIMESTAMP '2025-01-01 00:00:00', 100002,
    TIMESTAMP '2025-02-01 00:00:00');
