CREATE TABLE t_pmbd_ep_hm_res_po (fid BIGINT NOT NULL, fnumber VARCHAR(50));
CREATE TABLE t_mpdm_manuperson (fid BIGINT NOT NULL, fuser BIGINT DEFAULT 0 NOT NULL);
