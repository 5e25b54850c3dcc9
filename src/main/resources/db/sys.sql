CREATE TABLE t_SEC_User (fid BIGINT NOT NULL, fnumber VARCHAR(50));
CREATE TABLE t_perm_rolegrant (froleid VARCHAR(50) NOT NULL, fappid VARCHAR(50) NOT NULL, fentityid VARCHAR(50) NOT NULL,
    fpermitemid VARCHAR(50) NOT NULL);
