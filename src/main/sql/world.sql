-- The bundled database that DBOps copies from the asset 'world'; the build runs this file through sqlite3.
-- x1, y1, x2, y2: the north-west and south-east corners of the country in pixels on <continent>.html (800 x 600).
CREATE TABLE continents (continent TEXT);
CREATE TABLE timezones (tz TEXT PRIMARY KEY, tzname TEXT, timediff TEXT, timemin INTEGER);
CREATE TABLE countries (countrykey TEXT PRIMARY KEY, country TEXT, iso TEXT, continent TEXT, continent2 TEXT, capital TEXT,
    currency TEXT, currencycode TEXT, languages TEXT, nationality TEXT, area TEXT, callingcode TEXT, tld TEXT, rulingpower TEXT,
    region TEXT, wiki TEXT,
    tz1 TEXT DEFAULT '', tz1s TEXT DEFAULT '', tz2 TEXT DEFAULT '', tz2s TEXT DEFAULT '', tz3 TEXT DEFAULT '', tz3s TEXT DEFAULT '', tz4 TEXT DEFAULT '', tz4s TEXT DEFAULT '',
    tz5 TEXT DEFAULT '', tz5s TEXT DEFAULT '', tz6 TEXT DEFAULT '', tz6s TEXT DEFAULT '', tz7 TEXT DEFAULT '', tz7s TEXT DEFAULT '', tz8 TEXT DEFAULT '', tz8s TEXT DEFAULT '',
    tz9 TEXT DEFAULT '', tz9s TEXT DEFAULT '', tz10 TEXT DEFAULT '', tz10s TEXT DEFAULT '', tz11 TEXT DEFAULT '', tz11s TEXT DEFAULT '',
    x1 TEXT, y1 TEXT, x2 TEXT, y2 TEXT);

INSERT INTO continents VALUES ('Africa');
INSERT INTO continents VALUES ('America');
INSERT INTO continents VALUES ('Asia');
INSERT INTO continents VALUES ('Europe');
INSERT INTO continents VALUES ('Oceania');

INSERT INTO timezones VALUES ('AWST', 'Australian Western Standard Time', '+08:00', 480);
INSERT INTO timezones VALUES ('ACST', 'Australian Central Standard Time', '+09:30', 570);
INSERT INTO timezones VALUES ('ACDT', 'Australian Central Daylight Time', '+10:30', 630);
INSERT INTO timezones VALUES ('AEST', 'Australian Eastern Standard Time', '+10:00', 600);
INSERT INTO timezones VALUES ('AEDT', 'Australian Eastern Daylight Time', '+11:00', 660);
INSERT INTO timezones VALUES ('BRT', 'Brasília Time', '-03:00', -180);
INSERT INTO timezones VALUES ('AMT', 'Amazon Time', '-04:00', -240);
INSERT INTO timezones VALUES ('ACT', 'Acre Time', '-05:00', -300);
INSERT INTO timezones VALUES ('FNT', 'Fernando de Noronha Time', '-02:00', -120);
INSERT INTO timezones VALUES ('GMT', 'Greenwich Mean Time', '+00:00', 0);
INSERT INTO timezones VALUES ('CST', 'China Standard Time', '+08:00', 480);
INSERT INTO timezones VALUES ('AST', 'Atlantic Standard Time', '-04:00', -240);
INSERT INTO timezones VALUES ('CET', 'Central European Time', '+01:00', 60);
INSERT INTO timezones VALUES ('CEST', 'Central European Summer Time', '+02:00', 120);
INSERT INTO timezones VALUES ('WGT', 'West Greenland Time', '-02:00', -120);
INSERT INTO timezones VALUES ('WGST', 'West Greenland Summer Time', '-01:00', -60);
INSERT INTO timezones VALUES ('JST', 'Japan Standard Time', '+09:00', 540);
INSERT INTO timezones VALUES ('EAT', 'East Africa Time', '+03:00', 180);
INSERT INTO timezones VALUES ('TRT', 'Turkey Time', '+03:00', 180);

INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, tz2, tz2s, tz3, tz3s, x1, y1, x2, y2)
    VALUES ('AU', 'Australia', 'AUS', 'Oceania', '', 'Canberra', 'Australian dollar', 'AUD', 'English', 'Australian', '7692024', '+61', '.au', '', 'Australia and New Zealand', 'Australia', 'AWST', 'ACST', 'ACDT', 'AEST', 'AEDT', '37', '128', '498', '523');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, tz2, tz3, tz4, x1, y1, x2, y2)
    VALUES ('BR', 'Brazil', 'BRA', 'America', '', 'Brasília', 'Brazilian real', 'BRL', 'Portuguese', 'Brazilian', '8515767', '+55', '.br', '', 'South America', 'Brazil', 'BRT', 'AMT', 'ACT', 'FNT', '480', '337', '676', '505');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, x1, y1, x2, y2)
    VALUES ('CI', 'Côte d''Ivoire', 'CIV', 'Africa', '', 'Yamoussoukro', 'West African CFA franc', 'XOF', 'French', 'Ivorian', '322463', '+225', '.ci', '', 'Western Africa', 'Ivory_Coast', 'GMT', '122', '221', '187', '272');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, x1, y1, x2, y2)
    VALUES ('CN', 'China', 'CHN', 'Asia', '', 'Beijing', 'Renminbi', 'CNY', 'Standard Chinese', 'Chinese', '9596961', '+86', '.cn', '', 'Eastern Asia', 'China', 'CST', '310', '53', '703', '348');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, x1, y1, x2, y2)
    VALUES ('DO', 'Dominican Republic', 'DOM', 'America', '', 'Santo Domingo', 'Dominican peso', 'DOP', 'Spanish', 'Dominican', '48671', '+1-809, +1-829, +1-849', '.do', '', 'Caribbean', 'Dominican_Republic', 'AST', '490', '275', '508', '285');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, tz1s, x1, y1, x2, y2)
    VALUES ('FR', 'France', 'FRA', 'Europe', '', 'Paris', 'Euro', 'EUR', 'French', 'French', '551695', '+33', '.fr', '', 'Western Europe', 'France', 'CET', 'CEST', '231', '330', '379', '469');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, tz1s, x1, y1, x2, y2)
    VALUES ('GL', 'Greenland', 'GRL', 'America', '', 'Nuuk', 'Danish krone', 'DKK', 'Greenlandic', 'Greenlandic', '2166086', '+299', '.gl', 'Denmark', 'Northern America', 'Greenland', 'WGT', 'WGST', '485', '2', '794', '104');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, x1, y1, x2, y2)
    VALUES ('JP', 'Japan', 'JPN', 'Asia', '', 'Tokyo', 'Japanese yen', 'JPY', 'Japanese', 'Japanese', '377975', '+81', '.jp', '', 'Eastern Asia', 'Japan', 'JST', '627', '121', '773', '300');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, x1, y1, x2, y2)
    VALUES ('KE', 'Kenya', 'KEN', 'Africa', '', 'Nairobi', 'Kenyan shilling', 'KES', 'Swahili, English', 'Kenyan', '580367', '+254', '.ke', '', 'Eastern Africa', 'Kenya', 'EAT', '575', '268', '660', '346');
INSERT INTO countries (countrykey, country, iso, continent, continent2, capital, currency, currencycode, languages, nationality, area, callingcode, tld, rulingpower, region, wiki, tz1, x1, y1, x2, y2)
    VALUES ('TR', 'Turkey', 'TUR', 'Asia', 'Europe', 'Ankara', 'Turkish lira', 'TRY', 'Turkish', 'Turkish', '783562', '+90', '.tr', '', 'Western Asia', 'Turkey', 'TRT', '6', '149', '127', '202');
