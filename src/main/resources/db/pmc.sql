CREATE TABLE t_pmrp_myquestion (fid BIGINT NOT NULL, fhandler BIGINT DEFAULT 0 NOT NULL, fhandlersys BIGINT DEFAULT 0 NOT NULL);
CREATE TABLE t_pmrp_myquestion_pr (fid BIGINT NOT NULL, fhandler BIGINT DEFAULT 0 NOT NULL, fhandlersys BIGINT DEFAULT 0 NOT NULL);
CREATE TABLE t_pmrp_riskregister (fid BIGINT NOT NULL, friskpersonliable BIGINT DEFAULT 0 NOT NULL, friskpersonliablesys BIGINT DEFAULT 0 NOT NULL);
CREATE TABLE t_pmts_task_handover (fid BIGINT NOT NULL, fsenderid BIGINT DEFAULT 0 NOT NULL, freciverid BIGINT DEFAULT 0 NOT NULL,
    fsendersys BIGINT DEFAULT 0 NOT NULL, freciversys BIGINT DEFAULT 0 NOT NULL);
