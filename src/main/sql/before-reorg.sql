-- The security tables before reorg, with only the columns and indexes that reorg names.
CREATE TABLE `Repository` (`RepUserSessionCacheTimeout` int, `RepUserTimeToUnblock` int, `RepUserRecPwdKeyTimeOut` int, `RepUserActTimeOut` int) ENGINE=InnoDB;
CREATE TABLE `Session` (`RepId` int, `SesToken` varchar(100), `UserGUID` char(40), `OpeSysId` char(40), `SesExtToken` varchar(100), `SesSts` smallint, `SesType` smallint, `SesAppId` char(40), `SesRefreshToken` varchar(100), `SesAutTypeName` varchar(60), `SesDate` datetime) ENGINE=InnoDB;
CREATE INDEX `ISESSION` ON `Session` (`SesToken`);
CREATE INDEX `ISESSION1` ON `Session` (`UserGUID`, `RepId`);
CREATE TABLE `SecurityPolicy` (`SecPolFrecMinChangePwd` int, `SecPolOauthTokenExpire` int, `SecPolSesTimeOut` int) ENGINE=InnoDB;
CREATE TABLE `SessionHistory` (`UserGUID` char(40)) ENGINE=InnoDB;
CREATE TABLE `User` (`UserGUID` char(40)) ENGINE=InnoDB;
CREATE TABLE `EventSuscription` (`RepId` int, `EveSusEntity` varchar(60), `EveSusStatus` smallint, `EveSusDsc` varchar(120)) ENGINE=InnoDB;
CREATE INDEX `UEVENTSUSCRIPTION` ON `EventSuscription` (`RepId`, `EveSusEntity`, `EveSusStatus`, `EveSusDsc`);
