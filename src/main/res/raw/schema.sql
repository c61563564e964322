create table if not exists draws(drawID integer primary key, drawDate text, n1, n2, n3, n4, n5, n6, n7);
create table if not exists userDraws(drawID integer primary key, n1, n2, n3, n4, n5, n6, n7);
create view if not exists drawPatterns as select drawID,
 (n1<=24)+(n2<=24)+(n3<=24)+(n4<=24)+(n5<=24)+(n6<=24)+(n7<=24) as allocation,
 n1%2+n2%2+n3%2+n4%2+n5%2+n6%2+n7%2 as combination from draws;
create view if not exists patterns as with recursive k(pattern) as (select 0 union all select pattern + 1 from k where pattern < 7) select pattern from k;
create view if not exists allocations as
 select pattern, count(drawID) as hits, ifnull(max(drawID), 0) as lastAppearDrawID from patterns left join drawPatterns on allocation = pattern group by pattern;
create view if not exists combinations as
 select pattern, count(drawID) as hits, ifnull(max(drawID), 0) as lastAppearDrawID from patterns left join drawPatterns on combination = pattern group by pattern
