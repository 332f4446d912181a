stub stream sports-plus-sd.ts
